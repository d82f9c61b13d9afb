package com.blizchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.share.AccountManager;

/**
 * The rate dialog from settings: the stars chosen reach the server (7001).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateJobTest {

    @Test
    public void aRatingReachesTheServer() throws Exception {
        Activity settings = SettingsJobsTest.openSettings("5550174");
        long uid = AccountManager.getInstance().getUid();
        Harness.tap(settings.findViewById(R.id.settings_rate));
        Dialog rate = ShadowDialog.getLatestDialog();
        SettingsJobsTest.picture(rate, "settings-rate");
        RatingBar stars = rate.findViewById(R.id.ratingbar);
        stars.setRating(4);
        Harness.idle();
        Harness.tap(rate.findViewById(R.id.ok_btn));
        Harness.waitFor("the rating on the server", () -> Harness.server().settings.ratings.containsKey(uid));
        assertEquals(4, Harness.server().settings.ratings.get(uid).userId);
    }
}
