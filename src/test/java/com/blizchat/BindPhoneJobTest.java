/*
 * Drives the app from its start to bind a phone number. Skip on the login page and Skip on the
 * name page create an account without a phone. The launcher activity is then paused and resumed by
 * hand, and the fourth pager tab leads to the profile editor, whose phone row offers the bind
 * text. bindWith types a number, continues, and fills the code boxes from the server's SMS log.
 * The first attempt uses a number that another peer already holds and must show the "logout"
 * refusal dialog. The second attempt uses a free number, which closes the binder and replaces the
 * bind text on the row.
 */
package com.blizchat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Binding a phone: the login page's Skip makes an account without a phone (type 2), whose phone
 * row on Me, edit profile offers Bind phone; a number another account holds is refused (20012), a
 * free one binds with its SMS code and shows on the row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindPhoneJobTest {

    @Test
    public void aSkipAccountBindsAFreeNumberFromItsPhoneRow() {
        // This is set on the test server before the app starts, so the app's first config load
        // sees it.
        Harness.server().settings.config.put("unbind_login_enable", "true");
        // The holder's account already owns this number, which makes it the number the binder must
        // refuse.
        Peer holder = Harness.peer("5550131");
        MainActivity main = Harness.start();
        Harness.tap(main.findViewById(R.id.btn_login));
        Activity login = Harness.next();
        Harness.tap(login.findViewById(R.id.skip));
        Harness.waitFor("the skip's account", login::isFinishing);
        Activity name = Harness.next();
        Harness.picture(name, "skip-name");
        Harness.tap(name.findViewById(R.id.skip));
        Harness.waitFor("the default name saved", name::isFinishing);
        // back on the launcher activity, as Android resumes it
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);

        // Child 3 of the pager indicator is the fourth tab, where the edit-profile entry lives.
        Harness.tap(((ViewGroup) main.findViewById(R.id.main_pager_indicator)).getChildAt(3));
        Harness.tap(FeedJobsTest.find(main.getWindow().getDecorView(), R.id.edit_user_info_view));
        Activity editor = Harness.next();
        ViewGroup phone = (ViewGroup) FeedJobsTest.find(editor.getWindow().getDecorView(), R.id.phone_number);
        String bind = editor.getString(R.string.prof_profile_bind_phone);
        Harness.waitFor("the phone row offers the binding", () -> ContactsJobsTest.shows(phone, bind));
        // Scrolls the phone row into view so that the picture shows it.
        phone.requestRectangleOnScreen(new Rect(0, 0, phone.getWidth(), phone.getHeight()), true);
        Harness.picture(editor, "profile-bind-phone");
        Harness.tap(phone);
        AppCompatActivity binder = Harness.next();

        bindWith(binder, holder.mobile);
        // The refusal is found by its fragment tag; its text must be the bind-mobile message.
        Harness.waitFor("the refusal", () -> binder.getSupportFragmentManager().findFragmentByTag("logout") != null);
        DialogFragment refusal = (DialogFragment) binder.getSupportFragmentManager().findFragmentByTag("logout");
        assertTrue(ContactsJobsTest.shows((ViewGroup) refusal.getDialog().getWindow().getDecorView(),
                binder.getString(R.string.dialog_bind_mobile)));
        Harness.tap(refusal.getDialog().findViewById(R.id.quit_ok));
        // After the refusal is dismissed, back returns from the code page to the number page, so
        // the same binder is reused for the second number.
        Harness.tap(binder.findViewById(R.id.action_back_btn));

        bindWith(binder, "5550132");
        Harness.waitFor("the binding", binder::isFinishing);
        // The editor stays open underneath, and its phone row is polled until it shows the newly
        // bound number.
        Harness.waitFor("the bound number", () -> ContactsJobsTest.shows(phone, "5550132"));
        Harness.picture(editor, "profile-phone-row");
        assertFalse(ContactsJobsTest.shows(phone, bind));
    }

    /** The number on the bind page, Continue, and the SMS code from the server's log. */
    private static void bindWith(Activity binder, String mobile) {
        android.view.View page = binder.getWindow().getDecorView();
        ((EditText) FeedJobsTest.find(page, R.id.phone_num_edit)).setText(mobile);
        Harness.tap(FeedJobsTest.find(page, R.id.continue_btn));
        // The code page is ready once the code boxes exist; the SMS code is read only after
        // Continue has made the server send it.
        Harness.waitFor("the code page", () -> FeedJobsTest.find(page, R.id.verify_code_edit_view) != null);
        String code = Harness.smsCode(mobile);
        ViewGroup boxes = (ViewGroup) FeedJobsTest.find(page, R.id.verify_code_edit_view);
        // Each box gets one character of the code; a code shorter than the number of boxes would
        // make substring throw.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }
}
