/*
 * Hosts a single BaseFragment full screen and ties it into app-wide lifecycle bookkeeping;
 * startFragment hands the fragment over through an object key kept in AppContext. onCreate
 * resolves that key, prefers a fragment the FragmentManager restored, forces portrait and
 * registers a local receiver for exit and logout actions, which onDestroy unregisters. Resume and
 * pause update a shared counter, StatsReporter and AppRunningMode in pairs, while start and finish
 * calls add slide transitions. On Android 8.0, a translucent or floating window has its
 * orientation cleared through reflection, and the portrait request is skipped.
 */
package com.meldalia.imt.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.share.AppContext;
import app.share.AppRunningMode;
import app.share.BaseFragment;
import app.share.BaseActivity3;
import app.share.ImageLoader2;
import android.support.v4.content.LocalBroadcastManager;
import app.share.Logger;
import app.share.PermissionManager;
import app.share.PermissionTracker;
import app.share.ResultCodes;
import app.share.StatsReporter;
import app.share.TaskRunner;

import com.blizchat.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import com.bumptech.glide.RequestManager;

public class ReportUserActivity extends BaseActivity3 {

    /**
     * Wall-clock time set near the end of a successful onCreate; it stays zero when onCreate
     * finishes early.
     */
    protected long createTimeMillis;
    private BaseFragment contentFragment;
    /**
     * True between onSaveInstanceState and onRestoreInstanceState.
     */
    public boolean instanceStateSaved = false;

    private boolean exitAnimationEnabled = true;
    private boolean enterAnimationEnabled = true;
    /**
     * Guards registering and unregistering so that each runs only once per pairing, whatever the
     * call order.
     */
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    public static void startFragment(Activity activity, BaseFragment fragment) {
        startFragment(activity, fragment, null);
    }

    public static void startFragment(Activity activity, BaseFragment fragment, Bundle args) {
        if (activity == null) {
            return;
        }

        // When args are given, the same Bundle becomes both the intent extras and the fragment's
        // arguments.
        Intent intent = new Intent(activity, ReportUserActivity.class);
        if (args != null) {
            intent.putExtras(args);
            fragment.setArguments(args);
        }
        // Only a key travels in the intent; onCreate resolves it back to this fragment instance
        // through AppContext.getObject.
        intent.putExtra("key_fragment", AppContext.putObject(fragment));
        activity.startActivity(intent);
        // Fade transition for the launch, applied on the calling activity.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android 8.0 throws when a translucent or floating activity requests a fixed orientation,
        // so the orientation in the activity info is cleared before super.onCreate runs.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            if (isWindowTranslucent()) {
                unlockScreenOrientation();
            }
        }

        super.onCreate(savedInstanceState);
        Logger.info("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onCreate()");

        String name = getIntent().getStringExtra("key_fragment");
        if (!TextUtils.isEmpty(name)) {
            contentFragment = (BaseFragment) AppContext.getObject(name);
        }

        setContentView(R.layout.common_fragment_activity);
        // A fragment that the FragmentManager restored after recreation wins over the AppContext
        // one, so it is not added twice. With neither, the activity finishes and skips the rest of
        // setup.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (restored instanceof BaseFragment) {
            contentFragment = (BaseFragment) restored;
        } else if (contentFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_fragment, contentFragment)
                    .commit();
        } else {
            finish();
            return;
        }

        createTimeMillis = System.currentTimeMillis();

        // Goes through the override below, which does nothing on Android 8.0 for translucent
        // windows.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        registerExitReceiver();
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.info("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onResume()");
        // Raised here and lowered in onPause, so each instance adds one to the counter only while
        // resumed.
        ResultCodes.resultCode++;
        StatsReporter.onActivityResumed(this);
        AppRunningMode.onActivityStarted();
        AppRunningMode.setCurrentPageTag("undefined");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onPause()");
        ResultCodes.resultCode--;
        StatsReporter.onActivityPaused(this);
        AppRunningMode.onActivityStopped();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onStop()");
    }

    @Override
    public void onDestroy() {
        Logger.info("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onDestroy()");
        // The receiver is unregistered before super.onDestroy, and then the ImageLoader2 memory
        // cache is cleared.
        unregisterExitReceiver();
        ImageLoader2.get((Context) this).clearMemory();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug("UI.BaseFragmentActivity", "onRequestPermissionsResult()");
        // onGranted runs only when isGranted reports a grant. handleResult and tracking run for
        // every result, tagged with getPagePath.
        if (PermissionManager.getInstance().isGranted(permissions, grantResults)) {
            PermissionManager.onGranted();
        }
        PermissionManager.getInstance().handleResult(permissions, grantResults);
        PermissionTracker.trackPermissionDialog(this, permissions, grantResults, getPagePath());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        instanceStateSaved = false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On Android 8.0 the orientation is left unchanged when the window is translucent or floating
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            if (isWindowTranslucent()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    private boolean isWindowTranslucent() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the platform's internal Window styleable array and invokes
            // ActivityInfo.isTranslucentOrFloating, both through reflection. On any failure the
            // stack trace is printed and the window counts as opaque.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            try {
                Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                m.setAccessible(true);
                isTranslucentOrFloating = (Boolean) m.invoke(null, ta);
                m.setAccessible(false);
            } finally {
                // Recycled in finally, so the TypedArray is returned even when the reflective call
                // throws.
                ta.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    private boolean unlockScreenOrientation() {
        try {
            // Sets the private mActivityInfo.screenOrientation to unspecified. Returns true on
            // success, and false after printing the stack trace on any exception.
            final Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfoField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Logger.info("UI.BaseFragmentActivity", getClass().getSimpleName() + ".startActivityForResult()");
        super.startActivityForResult(intent, requestCode);
        // The slide transition follows super.startActivityForResult, because
        // overridePendingTransition applies to the transition just started.
        if (enterAnimationEnabled) {
            applyEnterTransition();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        Logger.info("UI.BaseFragmentActivity", getClass().getSimpleName() + ".startActivity()");
        super.startActivity(intent);
        if (enterAnimationEnabled) {
            applyEnterTransition();
        }
    }

    @Override
    public void finish() {
        Logger.info("UI.BaseFragmentActivity", getClass().getSimpleName() + ".finish()");
        super.finish();
        // Exit slide after super.finish; it also runs when onCreate finishes early or a broadcast
        // closes the activity.
        if (exitAnimationEnabled) {
            applyExitTransition();
        }
    }

    private void applyExitTransition() {
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    private void applyEnterTransition() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Called for the LOGOUT broadcast; the default just finishes, and subclasses can override it.
     */
    protected void onLogout() {
        finish();
    }

    private void registerExitReceiver() {
        // Returns at once if already registered. Exceptions from registration are ignored, which
        // leaves the flag set.
        if (!receiverRegistered.compareAndSet(false, true)) {
            return;
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.meldalia.action.EXIT_SELF");
            filter.addAction("com.meldalia.action.LOGOUT");
            LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, filter);
        } catch (final Exception ignored) {
        }
    }

    private void unregisterExitReceiver() {
        // Does nothing unless registered, so the call from onDestroy also passes when onCreate
        // finished before registering.
        if (!receiverRegistered.compareAndSet(true, false)) {
            return;
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        } catch (final Exception ignored) {
        }
    }

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // The action is handled inside a TaskRunner callback rather than directly in
            // onReceive. EXIT_SELF finishes the activity, and LOGOUT goes through onLogout.
            TaskRunner.execute(new TaskRunner.TaskCallback2() {
                @Override
                public void callback(Exception cancel) {
                    String action = intent.getAction();
                    if ("com.meldalia.action.EXIT_SELF".equals(action)) {
                        ReportUserActivity.this.finish();
                    } else if ("com.meldalia.action.LOGOUT".equals(action)) {
                        ReportUserActivity.this.onLogout();
                    }
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // When the fragment reports canSlideBack, the back press is consumed without any action.
        if (contentFragment != null && contentFragment.canSlideBack()) {
            /* do nothing */
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contentFragment != null) {
            // Results are forwarded to the hosted fragment after the activity's own handling.
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fixed path reported with permission-dialog tracking.
     */
    public String getPagePath() {
        return "/Detail";
    }

}
