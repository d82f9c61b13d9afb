package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.share.AccountManager;

/**
 * Sign-out from the settings: the server hears the unbinding and sees the long link closed, the
 * launcher comes back on its flash, and another account signs in on the same app and identifies.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {

    @Test
    public void signOutReturnsToTheFlashAndAnotherAccountSignsIn() {
        // The first account looks at its chats before it goes to the settings.
        MainActivity before = ChatJobsTest.chatTab(Harness.signIn("5550120"));
        long first = AccountManager.getInstance().getUid();
        ViewGroup tabs = before.findViewById(R.id.main_pager_indicator);
        Harness.tap(tabs.getChildAt(tabs.getChildCount() - 1));
        ViewGroup menu = before.findViewById(R.id.profile_title_bar).findViewById(R.id.right_menu_pannel);
        Harness.tap(menu.hasOnClickListeners() ? menu : menu.getChildAt(0));
        Activity settings = Harness.next();

        Harness.tap(settings.findViewById(R.id.logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        Harness.tap(confirm.findViewById(R.id.quit_ok));
        Harness.waitFor("signed out", () -> !AccountManager.getInstance().hasUid());
        assertTrue(Harness.server().log().contains("REST /fcm/unbinding -> 200"));
        Harness.waitFor("the old account's link closed", () -> !Harness.server().isOnline(first));

        Harness.waitFor("the launcher restarted",
                () -> org.robolectric.Shadows.shadowOf(settings.getApplication()).peekNextStartedActivity() != null);
        Intent restart = org.robolectric.Shadows.shadowOf(settings.getApplication()).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Harness.next();
        assertTrue(main.findViewById(R.id.flash_view).isShown());
        assertFalse(Harness.text(main.findViewById(R.id.btn_login)).isEmpty());

        Harness.signInFrom(main, "5550121");
        long second = AccountManager.getInstance().getUid();
        assertTrue(second != first);
        Harness.waitFor("the second account's link identified",
                () -> Harness.server().log().contains("identify uid " + second + ": ok"));
        assertTrue(Harness.server().isOnline(second));

        // The first account, now on another phone, writes: the second account's strangers row names it.
        android.support.v7.widget.RecyclerView list = ChatJobsTest.chatTab(main).findViewById(R.id.sessions_view);
        Peer former = Harness.peer("5550120");
        ChatJobsTest.say(former, second, "Platform 9 now");
        ChatJobsTest.row(main, list, R.id.msg_view, "Peer 5550120: Platform 9 now");
        former.close();
    }
}
