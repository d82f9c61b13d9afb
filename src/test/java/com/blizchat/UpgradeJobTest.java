package com.blizchat;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The upgrade prompt from the remote config: a newer version set on the stand-in server reaches the
 * app through its remote-config stand-in, and the main screen shows the upgrade dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeJobTest {

    @Test
    public void aNewerVersionOnTheServerShowsTheUpgradePrompt() throws Exception {
        Harness.server().settings.config.put("upgrade_new_version", "9999");
        Harness.server().settings.config.put("upgrade_new_description_force", "A better chat");
        MainActivity main = Harness.signIn("5550191");
        Harness.waitFor("the upgrade prompt",
                () -> main.getSupportFragmentManager().findFragmentByTag("update confirm dialog") != null);
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("update confirm dialog");
        assertTrue(prompt.getDialog().isShowing());
        SettingsJobsTest.picture(prompt.getDialog(), "upgrade-prompt");
    }
}
