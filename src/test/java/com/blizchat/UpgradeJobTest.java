package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The upgrade prompt from the remote config: a newer ordinary version set on the stand-in server
 * reaches the app through its remote-config stand-in, the main screen shows the ordinary prompt
 * (its own text, a next-time button), and Install opens the app's page in the market.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeJobTest {

    @Test
    public void aNewerVersionOnTheServerShowsTheUpgradePromptAndInstallOpensTheMarket() throws Exception {
        Harness.server().settings.config.put("upgrade_new_version", "9999");
        Harness.server().settings.config.put("upgrade_new_description", "A better chat");
        Harness.server().settings.config.put("upgrade_new_description_force", "Update now or leave");
        MainActivity main = Harness.signIn("5550191");
        Harness.waitFor("the upgrade prompt",
                () -> main.getSupportFragmentManager().findFragmentByTag("update confirm dialog") != null);
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("update confirm dialog");
        SettingsJobsTest.picture(prompt.getDialog(), "upgrade-prompt");
        assertEquals("A better chat", Harness.text(prompt.getDialog().findViewById(R.id.text_desc)));
        View later = prompt.getDialog().findViewById(R.id.cancel);
        assertTrue(later.isShown());
        assertEquals(main.getString(R.string.upgrade_prompt_next_time), Harness.text(later));
        Harness.tap(prompt.getDialog().findViewById(R.id.btn));
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
    }
}
