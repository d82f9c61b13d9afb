package com.blizchat;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.share.AccountManager;

/**
 * A sign-in with the same phone elsewhere ends this app's session: the server refuses its token
 * (405) when the link comes back, and the app signs out to its flash.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInElsewhereJobTest {

    @Test
    public void aSignInElsewhereSignsThisAppOut() {
        MainActivity main = Harness.signIn("5550102");
        long uid = AccountManager.getInstance().getUid();
        Harness.waitFor("the long link", () -> Harness.server().isOnline(uid));

        Harness.peer("5550102");

        Harness.waitFor("the sign-out", () -> AccountManager.getInstance().getUid() != uid);
        Harness.waitFor("the flash", () -> main.findViewById(R.id.flash_view) != null
                && main.findViewById(R.id.flash_view).isShown());
    }
}
