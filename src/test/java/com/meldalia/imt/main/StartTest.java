package com.meldalia.imt.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.blizchat.R;
import com.meldalia.imt.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the application the manifest names comes up, and the launcher screen opens on its
 * sign-in flash while nobody is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensOnTheSignInFlash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        View flash = activity.findViewById(R.id.flash_view);
        assertNotNull(flash);
        assertEquals(View.VISIBLE, flash.getVisibility());
    }
}
