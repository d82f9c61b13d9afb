/*
 * Hosts a single VideoDetailFragment full screen, built from the launching Intent's extras, and
 * keeps the screen on while it shows. start() launches it with a fade-slide entry animation, and
 * finish() plays the matching slide-down exit. After that the activity mostly relays to the
 * fragment held in detailFragment: new intents, activity results and back presses go to it, and
 * the page name comes from its title. Without extras the activity closes itself at once.
 */
package com.meldalia.imt.sessions.chat.transdetail.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import app.share.BaseActivity2;
import app.share.BaseFragment;
import app.share.ContextUtils;
import app.share.VideoDetailFragment;

import com.blizchat.R;

public class VideoDetailActivity extends app.share.BaseActivity2  {

    /**
     * Set only in onCreate; it stays null if the activity finished for lack of extras, which is
     * why every forwarding method checks it first.
     */
    private BaseFragment detailFragment;

    public static void start(Context context, Bundle startParam) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        // With CLEAR_TOP, if an instance is already in the task, the activities above it are
        // closed and the new extras reach it through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (startParam != null) {
            intent.putExtras(startParam);
        }
        // The animation override is applied to the calling activity, so it is skipped when
        // findActivity cannot resolve one from the given context.
        Activity activity = ContextUtils.findActivity(context);
        context.startActivity(intent);
        if (activity != null) {
            activity.overridePendingTransition(R.anim.fade_slide_in, R.anim.slide_up_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.common_fragment_activity);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // After a recreation the fragment manager has already put the previous fragment back
            // in the container; reusing it avoids stacking a second detail fragment on top.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            if (restored instanceof BaseFragment) {
                detailFragment = (BaseFragment) restored;
            } else {
                detailFragment = new VideoDetailFragment();
                detailFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, detailFragment).commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Storing the intent first makes later getIntent() calls see the new extras rather than
        // the ones the activity was created with.
        setIntent(intent);
        if (detailFragment != null) {
            detailFragment.onIntentReceived(intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (detailFragment != null && detailFragment.canSlideBack()) {
            // the fragment consumed the back press
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        if (detailFragment != null) {
            return detailFragment.getTitle();
        }
        return super.getPageName();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_down_in, R.anim.fade_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (detailFragment != null) {
            detailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public int getFallbackBarColor() {
        return R.color.transparent;
    }

    @Override
    public int getBarColor() {
        return R.color.transparent;
    }
}
