/*
 * Drives the settings rate dialog with raw touches. It signs in through
 * SettingsJobsTest.openSettings and taps the second star at a computed point. It picks one tag and
 * turns a second on and off, then confirms. Finally it waits until the harness server holds a
 * rating for the signed-in uid and checks what that record stores.
 */
package com.blizchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.share.AccountManager;

/**
 * The rate dialog from settings: the stars tapped and, for a poor rating, the tags picked reach the
 * server (7001); a tag picked and dropped again reads as one never picked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateJobTest {

    @Test
    public void aRatingWithItsTagsReachesTheServer() throws Exception {
        Activity settings = SettingsJobsTest.openSettings("5550174");
        long uid = AccountManager.getInstance().getUid();
        Harness.tap(settings.findViewById(R.id.settings_rate));
        Dialog rate = ShadowDialog.getLatestDialog();
        SettingsJobsTest.picture(rate, "settings-rate-unrated");
        RatingBar stars = rate.findViewById(R.id.ratingbar);
        // A user's tap on the second of five stars.
        long down = SystemClock.uptimeMillis();
        // The point lies 30% across the bar's inner width, and with five equal stars each spanning
        // 20% that is inside the second. For example, a 500 px bar with no padding gives x = 150,
        // within the second star's 100–200 span.
        float x = stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) * 0.3f;
        float y = stars.getHeight() / 2f;
        stars.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the rating change settle so the tag list for a poor rating is laid out before it is
        // searched.
        Harness.idle();
        RecyclerView tags = rate.findViewById(R.id.recycler_view);
        Harness.tap(tag(tags, "Fast transfers"));
        // A tag turned on and off again reads as one never touched.
        TextView stable = (TextView) tag(tags, "Stable");
        Harness.tap(stable);
        Harness.tap(stable);
        // An untouched tag's colour is the reference, so a tag toggled twice must draw exactly
        // like one never selected.
        assertEquals(((TextView) tag(tags, "Useful")).getCurrentTextColor(), stable.getCurrentTextColor());
        SettingsJobsTest.picture(rate, "settings-rate");
        Harness.tap(rate.findViewById(R.id.ok_btn));
        Harness.waitFor("the rating on the server", () -> Harness.server().settings.ratings.containsKey(uid));
        // The stored record keeps the star count in its userId field, which must be 2 to match the
        // tapped star.
        assertEquals(2, Harness.server().settings.ratings.get(uid).userId);
        // Only the tag left selected reaches the server; the one toggled off is absent from
        // groups.
        assertArrayEquals(new String[]{"Fast transfers"}, Harness.server().settings.ratings.get(uid).groups);
    }

    /**
     * Searches only the rows currently attached to the RecyclerView, so a tag scrolled out of view
     * is not found and the test fails with an AssertionError naming it.
     */
    private static View tag(RecyclerView tags, String word) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            View text = tags.getChildAt(i).findViewById(R.id.text);
            if (word.equals(Harness.text(text))) {
                return text;
            }
        }
        throw new AssertionError("no tag " + word);
    }
}
