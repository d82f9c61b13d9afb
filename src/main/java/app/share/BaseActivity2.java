/*
 * Base screen for the app's activities: it locks portrait, applies the status-bar color and system
 * UI flags once the content view exists, slides screens in and out on start and finish, and logs
 * each lifecycle step. It registers a local broadcast receiver in onCreate and removes it in
 * onDestroy, so an exit or logout broadcast closes each live instance. onResume and onPause move a
 * shared counter and make stats calls in pairs.
 */
package app.share;

import android.support.v4.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.blizchat.R;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseActivity2 extends BaseActivity3 {
    /**
     * Set true in onSaveInstanceState and back to false in onRestoreInstanceState, so callers can
     * tell that instance state has been saved.
     */
    public boolean isSaved = false;
    protected long createTime;
    private boolean statusBarApplied = false;
    private boolean finishAnimEnabled = true;
    private boolean transitionEnabled = true;
    /**
     * Static, so it is shared by all instances in the process; once a refresh reports true, later
     * onCreate calls skip it.
     */
    private static boolean sInitialized = false;
    private SystemBarHelper systemBarHelper;
    /**
     * Makes registration idempotent: compareAndSet lets a second register or a second unregister
     * return without touching LocalBroadcastManager.
     */
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onCreate()");

        createTime = System.currentTimeMillis();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        registerExitReceiver();

        if (!sInitialized) {
            // The flag takes the call's result, so a false result leaves it unset and the next
            // activity created tries again.
            sInitialized = RemoteConfigGate.refreshIfNeeded(getApplicationContext());
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs on every setContentView; the flag limits the status-bar setup to
        // the first one.
        if (!statusBarApplied) {
            statusBarApplied = true;
            applySystemBar();
        }
    }

    /**
     * Get {@link SystemBarHelper}.
     *
     * @return
     */
    public SystemBarHelper getSystemBarHelper() {
        // Built lazily on first use; if the layout lacks the top view, the id is reset to 0 so the
        // helper is built without it rather than with an id that points nowhere.
        if (systemBarHelper == null) {
            int topViewId = getTopViewId();

            if (topViewId > 0 && findViewById(getTopViewId()) == null) {
                topViewId = 0;
            }

            if (topViewId > 0) {
                systemBarHelper = new SystemBarHelper(this, topViewId);
            } else {
                systemBarHelper = new SystemBarHelper(this);
            }
        }
        return systemBarHelper;
    }

    /**
     * Get layout xml view id, used to control the top area of status
     * bar tint.
     *
     * @return
     */
    protected int getTopViewId() {
        return R.id.top;
    }

    /**
     * Say whether status bar need to be applied. true by default
     *
     * @return
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    protected void applySystemBar() {
        if (isStatusBarEnabled()) {
            getSystemBarHelper().setStatusBarColor(getBarColorForSdk());
        } else {
            getSystemBarHelper().setStatusBarEnabled(false);
        }

        int flag;
        // Dark status-bar icons (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) exist only from Android M, so
        // light-themed screens on older versions keep the default icons.
        if (isLightTheme() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    protected int getFallbackBarColor() {
        return isLightTheme() ? R.color.color_ffffff : R.color.common_black_transparent_70;
    }

    protected int getBarColor() {
        return isLightTheme() ? getBarColorDefault() : R.color.common_black_transparent_70;
    }

    /**
     * From Lollipop the themed getBarColor is used; earlier versions get getFallbackBarColor,
     * which is plain white for a light theme.
     */
    private int getBarColorForSdk() {
        int res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            res = getBarColor();
        } else {
            res = getFallbackBarColor();
        }
        return res;
    }

    private int getBarColorDefault() {
        // On M and later, white pairs with the dark icons set in applySystemBar; before M a grey
        // is used, since the icons there are not darkened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return R.color.color_ffffff;
        } else {
            return R.color.color_d8d8d8;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onResume()");

        // Moves up by one here and down by one in onPause, so each resume/pause pair leaves the
        // shared value where it was.
        ResultCodes.resultCode++;
        StatsReporter.onPageResume(this);
        AppRunningMode.onActivityStarted();
        // Resets the page tag on each resume; a subclass that sets its own tag must do so after
        // calling super.onResume.
        AppRunningMode.setCurrentPageTag("undefined");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onPause()");

        ResultCodes.resultCode--;
        StatsReporter.onPagePause(this);
        AppRunningMode.onActivityStopped();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onStop()");
    }

    @Override
    protected void onDestroy() {
        Logger.debug("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onDestroy()");
        // Unregisters before super.onDestroy so no exit or logout broadcast reaches this instance
        // while it is being destroyed; clearMemory then drops the image loader's in-memory cache.
        unregisterExitReceiver();
        ImageLoader2.get((Context) this).clearMemory();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isSaved = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.error("UI.BaseFragmentActivity", "onRequestPermissionsResult()");
        // onGranted runs only when PermissionManager reports a grant. notifyResult and the
        // tracking run in either case.
        if (PermissionManager.getInstance().isGranted(permissions, grantResults)) {
            PermissionManager.onGranted();
        }
        PermissionManager.getInstance().handleResult(permissions, grantResults);

        // add tracking code for permission dialog
        PermissionTracker.trackPermissionDialog(this, permissions, grantResults, getPageName());
    }

    public boolean isLightTheme() {
        return true;
    }

    public String getPageName() {
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isSaved = false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Logger.debug("UI.BaseFragmentActivity", getClass().getSimpleName() + ".startActivityForResult()");
        // overridePendingTransition only affects the transition when called right after
        // startActivity or finish, so the animation call follows super here and in finish.
        super.startActivityForResult(intent, requestCode);

        if (transitionEnabled) {
            runEnterAnimation();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        Logger.debug("UI.BaseFragmentActivity", getClass().getSimpleName() + ".startActivity()");
        super.startActivity(intent);

        if (transitionEnabled) {
            runEnterAnimation();
        }
    }

    @Override
    public void finish() {
        Logger.debug("UI.BaseFragmentActivity", getClass().getSimpleName() + ".finish()");
        super.finish();

        // slide right out animation.
        if (finishAnimEnabled) {
            runExitAnimation();
        }
    }

    private void runExitAnimation() {
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    private void runEnterAnimation() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    protected void setWindowFlagIfSupported() {
        // FLAG_HARDWARE_ACCELERATED is set on the window only from Honeycomb; on earlier versions
        // the method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    protected void logout() {
        // By default logout only closes this screen; subclasses can override it to do more when
        // the logout broadcast arrives.
        finish();
    }

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is handled inside a TaskRunner callback rather than directly in
            // onReceive: EXIT_SELF finishes the screen, LOGOUT calls logout, and any other action
            // is ignored.
            TaskRunner.post(new TaskRunner.Callback() {
                @Override
                public void onComplete(Exception e) {
                    String action = intent.getAction();
                    if ("com.meldalia.action.EXIT_SELF".equals(action)) {
                        finish();
                    } else if ("com.meldalia.action.LOGOUT".equals(action)) {
                        logout();
                    }
                }
            });
        }
    };

    private void registerExitReceiver() {
        // compareAndSet(false, true) fails when the receiver is already registered, so a second
        // call returns without registering again.
        if (!receiverRegistered.compareAndSet(false, true)) {
            return;
        }

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.meldalia.action.EXIT_SELF");
            intentFilter.addAction("com.meldalia.action.LOGOUT");
            // Local broadcasts reach only receivers inside this app's process, so the exit and
            // logout actions must come from the app itself.
            LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    private void unregisterExitReceiver() {
        // Unregisters only when the flag was true and flips it back to false, so a later register
        // call can register again.
        if (!receiverRegistered.compareAndSet(true, false)) {
            return;
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        } catch (Exception e) {
        }
    }
}
