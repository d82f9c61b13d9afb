/*
 * Shows one BaseFragment as a full-screen search page. The fragment is passed in through
 * AppContext.saveFragment and the key_fragment extra, with a fade-in and slide-up entry and a
 * slide-down and fade-out exit. Back presses and the page name are delegated to the fragment.
 */
package com.meldalia.imt.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.share.AppContext;
import app.share.BaseActivity2;
import app.share.BaseFragment;

import com.blizchat.R;

public class CommonSearchActivity extends BaseActivity2 {

    private BaseFragment fragment;

    public static void startSearch(Activity activity, BaseFragment fragment) {
        if (activity == null)
            return;
        // startSearchWithArgs repeats the null check, so the check here only skips the call.
        startSearchWithArgs(activity, fragment, null);
    }

    public static void startSearchWithArgs(Activity activity, BaseFragment fragment, Bundle bundle) {
        if (activity == null)
            return;

        Intent intent = new Intent(activity, CommonSearchActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
            fragment.setArguments(bundle);
        }
        intent.putExtra("key_fragment", AppContext.saveFragment(fragment));

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_up_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dataKey = getIntent().getStringExtra("key_fragment");
        if (!TextUtils.isEmpty(dataKey))
            fragment = (BaseFragment) AppContext.loadFragment(dataKey);

        setContentView(R.layout.common_fragment_activity);

        // After recreation the container already holds the restored fragment; when it is a
        // BaseFragment it is used instead of adding the loaded one, so it is not added twice.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (restored instanceof BaseFragment)
            fragment = (BaseFragment) restored;
        else if (fragment != null)
            getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, fragment)
                    .commit();
        else
            finish();
    }

    @Override
    public void onBackPressed() {
        // A true canSlideBack from the fragment consumes the back press.
        if (fragment != null && fragment.canSlideBack())
            return;
        super.onBackPressed();
    }


    @Override
    public String getPageName() {
        if (fragment != null)
            return fragment.getTitle();
        return super.getPageName();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so the exit animation mirrors the one set in
        // startSearchWithArgs.
        overridePendingTransition(R.anim.slide_down_in, R.anim.fade_out);
    }
}
