/*
 * Hosts one fragment chosen at runtime. onCreate builds it by reflection from the
 * "fragment_class_name" extra, passes it all intent extras as arguments, and puts it in
 * content_fragment. Results, back presses and the page name then go through that fragment.
 */
package com.meldalia.imt.main;

import android.content.Intent;
import android.os.Bundle;

import app.share.BaseFragment;
import app.share.BaseActivity2;

import com.blizchat.R;

/**
 * Hosts the fragment whose class name comes in the "fragment_class_name" extra.
 */
@Deprecated
public class FragmentContainerActivity extends BaseActivity2 {
    private BaseFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowFlagIfSupported();
        setContentView(R.layout.activity_fragment_container);
        String fragmentClass = getIntent().getStringExtra("fragment_class_name");
        Bundle args = getIntent().getExtras();
        try {
            // Needs a public no-argument constructor; a missing or null class name, or a class
            // that isn't a BaseFragment, lands in the catch and closes the activity.
            fragment = (BaseFragment) Class.forName(fragmentClass).getConstructor().newInstance();
            fragment.setArguments(args);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        if (fragment != null) {
            // commitAllowingStateLoss lets the transaction run even if the activity state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment, "fragment").commitAllowingStateLoss();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public String getPageName() {
        // Uses the fragment's title as the page name once the fragment exists.
        return fragment != null ? fragment.getTitle() : super.getPageName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the fragment reports canSlideBack, the back press is consumed and the activity
        // stays open.
        if (fragment != null && fragment.canSlideBack()) return;
        super.onBackPressed();
    }
}
