/*
 * Shows a caller-supplied BaseFragment on its own screen. start parks the fragment in AppContext
 * and puts only the returned key in the Intent. onCreate fetches the fragment by that key and adds
 * it, unless the fragment manager has already restored one into the container. The fragment kept
 * in the field then handles back presses, supplies the page name and receives forwarded activity
 * results.
 */
package com.meldalia.imt.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.share.AppContext;
import app.share.BaseActivity2;
import app.share.BaseFragment;

import com.blizchat.R;

public class SelectContactsActivity extends BaseActivity2 {

    private BaseFragment fragment;

    public static void start(Context context, BaseFragment fragment) {
        start(context, fragment, null);
    }

    /**
     * The bundle becomes both the Intent extras and the fragment's arguments, so the fragment and
     * the activity see the same values.
     */
    public static void start(Context context, BaseFragment fragment, Bundle bundle) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SelectContactsActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
            fragment.setArguments(bundle);
        }
        intent.putExtra("key_fragment", AppContext.putObject(fragment));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String identifier = getIntent().getStringExtra("key_fragment");
        if (!TextUtils.isEmpty(identifier)) {
            this.fragment = (BaseFragment) AppContext.getObject(identifier);
        }

        setContentView(R.layout.common_fragment_activity);

        // After recreation the manager has already re-added the earlier fragment, so that one is
        // reused instead of adding a second copy. If there is neither a restored fragment nor a
        // passed one, there is nothing to show and the screen closes.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (restored instanceof BaseFragment) {
            fragment = (BaseFragment) restored;
        } else if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_fragment, fragment)
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // A true result means the fragment handled the back press itself, so the activity
            // stays open.
            if (fragment.canSlideBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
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

}
