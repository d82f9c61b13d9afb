/*
 * Hosts one BaseFragment inside a generic container activity that is started for a result. The
 * starter stores the fragment object in AppContext and passes only the returned key as an intent
 * extra. onCreate looks the fragment up again and adds it to R.id.content_fragment. From then on,
 * back presses, activity results and the page name are routed to that fragment.
 */
package com.meldalia.imt.profile.detail.following;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.share.AppContext;
import app.share.BaseActivity2;
import app.share.BaseFragment;

import com.blizchat.R;

public class FollowingActivity extends BaseActivity2 {

    /**
     * The fragment on screen. It comes from the AppContext lookup, or after recreation it is
     * replaced by the one the fragment manager restored.
     */
    private BaseFragment fragment;

    public static void start(Activity activity, BaseFragment fragment, int requestCode) {
        startWithArgs(activity, fragment, null, requestCode);
    }

    /**
     * Non-null args go both into the intent extras and onto the fragment, so the fragment has them
     * without reading the intent.
     */
    public static void startWithArgs(Activity activity, BaseFragment fragment, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, FollowingActivity.class);
        if (args != null) {
            intent.putExtras(args);
            fragment.setArguments(args);
        }
        // The fragment is handed over through a key, not through the intent itself
        intent.putExtra("key_fragment", AppContext.putObject(fragment));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String fragmentKey = getIntent().getStringExtra("key_fragment");
        // A missing key, or a key that resolves to nothing, leaves the fragment null, and the
        // activity then finishes right after setting its content unless a fragment was restored.
        if (!TextUtils.isEmpty(fragmentKey)) {
            fragment = (BaseFragment) AppContext.getObject(fragmentKey);
        }

        setContentView(R.layout.common_fragment_activity);

        // After recreation the fragment manager has already re-added the previous fragment. It is
        // taken from the container so the looked-up one is not added a second time.
        BaseFragment restored = savedInstanceState != null
                ? (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment) : null;
        if (restored != null) {
            fragment = restored;
        } else if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, fragment).commit();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the fragment's canSlideBack returns true, the press is consumed here and the
        // activity stays open.
        if (fragment != null && fragment.canSlideBack()) return;
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        return fragment != null ? fragment.getTitle() : super.getPageName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base activity handles the result first. The hosted fragment then receives the same
        // request code, result code and intent.
        super.onActivityResult(requestCode, resultCode, intent);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean isLightTheme() {
        return super.isLightTheme();
    }

    @Override
    public int getFallbackBarColor() {
        return super.getFallbackBarColor();
    }

    @Override
    public int getBarColor() {
        return super.getBarColor();
    }
}
