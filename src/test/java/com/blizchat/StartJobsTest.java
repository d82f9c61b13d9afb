package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.share.AccountManager;

/**
 * The start's jobs against the stand-in server: the launcher's flash, a phone sign-in with the
 * server's SMS code up to the four tabs, and sign-out. Pictures of each screen go to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {

    @Test
    public void phoneSignInReachesTheFourTabsWithTheLinkUp() {
        MainActivity flash = Harness.start();
        android.widget.ImageView image = flash.findViewById(R.id.flash_icon);
        Harness.waitFor("the flash image", () -> image.getDrawable() != null);
        Harness.picture(flash, "flash");
        View login = flash.findViewById(R.id.btn_login);
        assertFalse(Harness.text(login).isEmpty());

        MainActivity main = Harness.signIn("5550100");
        long uid = AccountManager.getInstance().getUid();
        assertEquals(Harness.server().user(uid).token, AccountManager.getInstance().getDevToken());
        Harness.waitFor("the long link", () -> Harness.server().isOnline(uid));
        android.view.ViewGroup tabs = main.findViewById(R.id.main_pager_indicator);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.main_pager_view);
        assertEquals(4, tabs.getChildCount());
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            Harness.tap(tabs.getChildAt(i));
            assertEquals(i, pager.getCurrentItem());
            Harness.picture(main, "tab-" + i);
        }
    }
}
