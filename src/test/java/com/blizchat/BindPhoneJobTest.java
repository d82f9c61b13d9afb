package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.share.AccountManager;
import server.User;

/**
 * Bind phone: Me, edit profile, the phone row, a new number and the SMS code sent for binding;
 * the server moves the account to that phone, and a number another account holds is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneJobTest {

    @Test
    public void aNewNumberIsBoundToTheAccountAndATakenOneIsRefused() {
        Harness.peer("5550131");
        MainActivity main = Harness.signIn("5550130");
        User account = Harness.server().user(AccountManager.getInstance().getUid());

        ((ViewPager) main.findViewById(R.id.main_pager_view)).setCurrentItem(3, false);
        Harness.tap(FeedJobsTest.find(main.getWindow().getDecorView(), R.id.edit_user_info_view));
        Activity editor = Harness.next();
        Harness.tap(FeedJobsTest.find(editor.getWindow().getDecorView(), R.id.phone_number));
        Activity bind = Harness.next();

        enterNumber(bind, "5550131");
        enterCode(bind, "5550131");
        Harness.waitFor("the refusal", () -> Harness.server().log().contains("REST /user/login -> 20012"));
        assertFalse(bind.isFinishing());
        assertEquals("1 5550130", account.phone);

        bind.finish();
        Harness.tap(FeedJobsTest.find(editor.getWindow().getDecorView(), R.id.phone_number));
        bind = Harness.next();
        enterNumber(bind, "5550132");
        enterCode(bind, "5550132");
        Activity done = bind;
        Harness.waitFor("the phone bound", done::isFinishing);
        assertEquals("1 5550132", account.phone);
        assertEquals(account.uid, AccountManager.getInstance().getUid());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }

    private static void enterNumber(Activity bind, String mobile) {
        TextView country = bind.findViewById(R.id.country_code_input);
        Harness.waitFor("the country code", () -> country.getText().length() > 0);
        ((EditText) bind.findViewById(R.id.phone_num_edit)).setText(mobile);
        Harness.tap(bind.findViewById(R.id.continue_btn));
        Harness.waitFor("the code page", () -> bind.findViewById(R.id.verify_code_edit_view) != null
                && bind.findViewById(R.id.verify_code_edit_view).isShown());
    }

    private static void enterCode(Activity bind, String mobile) {
        String code = Harness.smsCode(mobile);
        ViewGroup boxes = bind.findViewById(R.id.verify_code_edit_view);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }
}
