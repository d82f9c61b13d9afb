/*
 * Shows a single BaseFragment, passed in as an AppContext object key under key_fragment, on a
 * non-light theme, and closes with a slide-down. The fragment also supplies the page name and
 * receives activity results.
 */
package com.meldalia.imt.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.share.AppContext;
import app.share.BaseActivity2;
import app.share.BaseFragment;

import com.blizchat.R;

public class UserAvatarPreviewActivity extends BaseActivity2 {

    private BaseFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the key is missing or resolves to nothing, the activity finishes even when the
        // FragmentManager holds a restored fragment. Otherwise a restored BaseFragment replaces
        // the resolved one instead of being added again.
        String name = getIntent().getStringExtra("key_fragment");
        if (!TextUtils.isEmpty(name)) {
            fragment = (BaseFragment) AppContext.getObject(name);
        }

        setContentView(R.layout.common_fragment_activity);
        if (fragment != null) {
            Object restored = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            if (restored instanceof BaseFragment) {
                fragment = (BaseFragment) restored;
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_fragment, fragment)
                        .commit();
            }
        } else {
            finish();
            return;
        }
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }


    @Override
    public void onBackPressed() {
        // A fragment reporting canSlideBack swallows the back press.
        if (fragment != null && fragment.canSlideBack()) {
            /* do nothing */
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        // The fragment's title names the page; without a fragment, the base class decides.
        if (fragment != null) {
            return fragment.getTitle();
        }
        return super.getPageName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the override applies to the closing transition.
        overridePendingTransition(R.anim.slide_down_in, R.anim.fade_out);
    }
}
