/*
 * Hosts one BaseFragment passed in through launch, which parks the fragment in AppContext and puts
 * only its key in the intent; onCreate looks the key up and either adds the fragment or reuses the
 * copy the fragment manager restored. While a fragment exists, a local broadcast receiver lets
 * exit and logout broadcasts close the page, and onDestroy removes it. The lifecycle hooks log,
 * keep counters and stats paired between resume and pause, pass permission and activity results
 * on, and play slide transitions on start and finish.
 */
package com.meldalia.imt.profile.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.share.AppContext;
import app.share.AppRunningMode;
import app.share.BaseFragment;
import app.share.Logger;
import app.share.PermissionManager;
import app.share.PermissionTracker;
import app.share.ResultCodes;
import app.share.StatsReporter;
import app.share.TaskRunner;

import com.blizchat.R;

import java.util.concurrent.atomic.AtomicBoolean;
import com.bumptech.glide.Glide;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

public class UserProfileActivity extends AppCompatActivity {

    private BaseFragment fragment;
    protected long createTime;
    public boolean instanceStateSaved = false;
    private boolean animateOnFinish = true;
    private boolean animateOnStart = true;
    /**
     * Makes registration happen at most once and unregistration only after a registration;
     * onCreate skips registering when no fragment was found, yet onDestroy still calls unregister.
     */
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // EXIT_SELF finishes the page, while LOGOUT goes through logout(), which a subclass
            // may override; any other action does nothing.
            TaskRunner.exec(new TaskRunner.UiCallback() {
                @Override
                public void callback(Exception e) {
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

    /**
     * Does nothing without a context. The fragment object does not travel in the Intent;
     * AppContext stores it and only the returned key goes in the extras. A given bundle becomes
     * both the extras and the fragment's arguments.
     */
    public static void launch(Context context, BaseFragment fragment, Bundle bundle) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, UserProfileActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
            fragment.setArguments(bundle);
        }
        String fragmentId = AppContext.putObject(fragment);
        intent.putExtra("key_fragment", fragmentId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onCreate()");

        // A missing or empty key, or one AppContext does not resolve, leaves fragment null, and
        // the page finishes below once its layout is set.
        String fragmentId = getIntent().getStringExtra("key_fragment");

        if(!TextUtils.isEmpty(fragmentId)) {
            fragment = (BaseFragment) AppContext.getObject(fragmentId);
        }

        setContentView(R.layout.common_fragment_activity);

        if(fragment != null) {
            // After recreation the fragment manager has already put a fragment back in the
            // container, and reusing it keeps the parked one from being added a second time; only
            // with no saved state or no BaseFragment there is the parked fragment added.
            Fragment restored = savedInstanceState == null ? null
                    : getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            if (restored instanceof BaseFragment) {
                fragment = (BaseFragment) restored;
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, fragment).commit();
            }
            createTime = System.currentTimeMillis();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            registerExitReceiver();
        } else {
            finish();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onResume()");
        // Raised here and lowered in onPause, so each resume and pause pair leaves the count where
        // it was; StatsReporter and AppRunningMode get matching start and stop calls the same way.
        ResultCodes.resultCode += 1;
        StatsReporter.onPageStart(this);
        AppRunningMode.onActivityStarted();
        AppRunningMode.setCurrentPageTag("undefined");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onPause()");
        ResultCodes.resultCode -=1;
        StatsReporter.onPageEnd(this);
        AppRunningMode.onActivityStopped();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("UI.BaseFragmentActivity", getClass().getSimpleName() + ".onStop()");
    }

    @Override
    public void onDestroy() {
        String className = getClass().getSimpleName();
        Logger.d("UI.BaseFragmentActivity", className + ".onDestroy()");
        unregisterExitReceiver();
        Glide.get((Context) this).clearMemory();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stays true until onRestoreInstanceState resets it.
        instanceStateSaved = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.v("UI.BaseFragmentActivity", "onRequestPermissionsResult()");
        // onGranted runs only when isGranted accepts the result; handleResult and tracking run for
        // every result, with getPathSuffix naming this page.
        boolean granted = PermissionManager.getInstance().isGranted(permissions, grantResults);
        if (granted ) {
            PermissionManager.onGranted();
        }
        PermissionManager.getInstance().handleResult(permissions, grantResults);
        PermissionTracker.trackPermissionDialog(this, permissions, grantResults, getPathSuffix());

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        instanceStateSaved = false;
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Logger.d("UI.BaseFragmentActivity", getClass().getSimpleName() + ".startActivityForResult()");
        super.startActivityForResult(intent, requestCode);
        // overridePendingTransition applies to the start or finish call just made, so it must
        // follow the super call.
        if (animateOnStart) {
            playEnterAnimation();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        Logger.d("UI.BaseFragmentActivity", getClass().getSimpleName() + ".startActivity()");
        super.startActivity(intent);
        if (animateOnStart) {
            playEnterAnimation();
        }
    }

    @Override
    public void finish() {
        Logger.d("UI.BaseFragmentActivity", getClass().getSimpleName() + ".finish()");
        // Exit and logout broadcasts both end here, so they get the exit slide too.
        super.finish();
        if (animateOnFinish) {
            playExitAnimation();
        }
    }

    private void playExitAnimation() {
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    private void playEnterAnimation() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    protected void logout() {
        finish();
    }

    private void registerExitReceiver() {
        if (!receiverRegistered.compareAndSet(false, true)) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.meldalia.action.EXIT_SELF");
            filter.addAction("com.meldalia.action.LOGOUT");
            LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, filter);
        } catch (Exception e) {
        }
    }

    private void unregisterExitReceiver() {
        if (!receiverRegistered.compareAndSet(true, false)) {
            return;
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // When canSlideBack returns true, the back press is consumed and the default handling,
        // which finishes the page, is skipped.
        if (fragment != null) {
            if (fragment.canSlideBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Results also go to the fragment this page holds, after the default dispatch.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, responseCode, data);;
        }
    }

    public String getPathSuffix() {
        return "/Detail";
    }
}
