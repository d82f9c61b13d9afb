/*
 * Hosts a single BaseFragment in an otherwise empty layout. The start methods hand the fragment
 * over through AppContext.saveFragment, putting the returned key in the key_fragment extra.
 * onCreate loads the fragment back with that key, removes the extra and adds the fragment, or
 * finishes when none is found. Back handling, page name, theme and bar colors, and activity
 * results are then delegated to that fragment.
 */
package com.meldalia.imt.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.share.AppContext;
import app.share.BaseActivity2;
import app.share.BaseFragment;

import com.blizchat.R;

/**
 * 通用 activity
 * 说明:activity 具有返回功能
 * save 和 load 用于 数据传递
 */

public class CommonActivity extends BaseActivity2 {

    private BaseFragment fragment;

    /**
     * Starts without arguments, so fragment.setArguments is not called.
     */
    public static void startWithFragment(Context context, BaseFragment fragment) {
        startWithFragmentArgs(context, fragment, null);
    }

    public static void startWithFragmentArgs(Context context, BaseFragment fragment, Bundle bundle) {
        if (context == null)
            return;
        Intent intent = new Intent(context, CommonActivity.class);

        if (bundle != null) {
            // The bundle goes both into the intent extras and to fragment.setArguments.
            intent.putExtras(bundle);
            fragment.setArguments(bundle);
        }
        intent.putExtra("key_fragment", AppContext.saveFragment(fragment));  //保存 fragment 数据
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, BaseFragment fragment, int requestCode) {
        startForResultWithArgs(activity, fragment, null, requestCode);
    }

    public static void startForResultWithArgs(Activity activity, BaseFragment fragment,
                                              Bundle bundle, int requestCode) {
        if (activity == null)
            return;

        // Same steps as startWithFragmentArgs, but started for a result with the given
        // requestCode.
        Intent intent = new Intent(activity, CommonActivity.class);

        if (bundle != null) {
            intent.putExtras(bundle);
            fragment.setArguments(bundle);
        }
        intent.putExtra("key_fragment", AppContext.saveFragment(fragment));
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dataKey = getIntent().getStringExtra("key_fragment");

        // A missing or empty key leaves fragment null, which makes onCreate finish.
        if (!TextUtils.isEmpty(dataKey))
            fragment = (BaseFragment) AppContext.loadFragment(dataKey);

        setContentView(R.layout.common_fragment_activity); //一个空的 activity 布局

        // Removing the extra means a later getIntent on this activity no longer carries the key.
        getIntent().removeExtra("key_fragment");

        if (fragment != null)
            getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, fragment)
                    .commit();
        else
            finish();
    }

    @Override
    public void onBackPressed() {
        // When the fragment's canSlideBack returns true, the back press is consumed and the
        // activity stays.
        if (fragment != null && fragment.canSlideBack())
            return;
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        // Falls back to BaseActivity2's own values when no fragment was loaded.
        if (fragment != null)
            return fragment.getTitle();
        return super.getPageName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same arguments are also passed to fragment.onActivityResult.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isLightTheme() {
        if (fragment != null)
            return fragment.isLightTheme();
        return super.isLightTheme();
    }

    @Override
    public int getFallbackBarColor() {
        // The fallback bar color comes from the fragment's title color, and the bar color from its
        // back icon color.
        if (fragment != null)
            return fragment.getTitleColor();
        return super.getFallbackBarColor();
    }



    @Override
    public int getBarColor() {
        if(fragment!=null)
            return fragment.getBackIconColor();
        return super.getBarColor();
    }
}
