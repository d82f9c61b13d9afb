package com.blizchat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The bound phone: Me, edit profile, and the phone row shows the number the account signed in
 * with (only an account without a phone, type 2, is offered the binding there).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindPhoneJobTest {

    @Test
    public void thePhoneRowShowsTheBoundNumber() {
        MainActivity main = Harness.signIn("5550130");

        Harness.tap(((ViewGroup) main.findViewById(R.id.main_pager_indicator)).getChildAt(3));
        Harness.tap(FeedJobsTest.find(main.getWindow().getDecorView(), R.id.edit_user_info_view));
        Activity editor = Harness.next();
        ViewGroup phone = (ViewGroup) FeedJobsTest.find(editor.getWindow().getDecorView(), R.id.phone_number);
        Harness.waitFor("the phone row filled", () -> ContactsJobsTest.shows(phone, "555"));
        phone.requestRectangleOnScreen(new Rect(0, 0, phone.getWidth(), phone.getHeight()), true);
        Harness.picture(editor, "profile-phone-row");
        assertTrue(ContactsJobsTest.shows(phone, "5550130"));
        assertFalse(ContactsJobsTest.shows(phone, editor.getString(R.string.prof_profile_bind_phone)));
    }
}
