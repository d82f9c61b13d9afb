package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.widget.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.share.AccountManager;

/**
 * Content languages from settings: the server lists them (6500), the ones picked are kept there
 * (6501) and show again when the screen is opened anew; with none picked, Done is off. A user whose
 * saved birthday is over 18 years ago turns the explicit-content filter off there (2108).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageJobTest {

    @Test
    public void chosenLanguagesAreKeptAndShowAgainOnReopening() {
        MainActivity main = Harness.signIn("5550172");
        long uid = AccountManager.getInstance().getUid();
        // Me: edit profile, the birthday picked in its date picker, OK.
        FeedJobsTest.tab(main, 3);
        Harness.tap(FeedJobsTest.find(main.getWindow().getDecorView(), R.id.edit_user_info_view));
        Activity editor = Harness.next();
        Harness.tap(FeedJobsTest.find(editor.getWindow().getDecorView(), R.id.birthday));
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(1987, 8, 23);
        Harness.tap(birthday.getButton(DialogInterface.BUTTON_POSITIVE));
        Harness.waitFor("the birthday saved", () -> Harness.server().user(uid).profile.birthday != -1);
        editor.finish();
        // The settings icon of the Me tab's title bar.
        Harness.tap(((ViewGroup) main.findViewById(R.id.profile_title_bar).findViewById(R.id.right_menu_pannel)).getChildAt(0));
        Activity settings = Harness.next();
        Activity languages = open(settings);
        Harness.picture(languages, "settings-language");
        Activity picker = openPicker(languages);
        RecyclerView choices = picker.findViewById(R.id.recycler_view);
        Harness.tap(row(choices, "Hindi"));
        Harness.tap(row(choices, "Spanish"));
        Harness.picture(picker, "settings-language-picker");
        Harness.tap(picker.findViewById(R.id.done));
        Harness.waitFor("the choice kept on the server", () -> Harness.server().settings.languages.containsKey(uid));
        assertEquals(Arrays.asList("hi", "es"), Harness.server().settings.languages.get(uid));

        languages.onBackPressed();
        Activity again = open(settings);
        RecyclerView list = again.findViewById(R.id.recycler_view);
        Harness.waitFor("the chosen languages listed", () -> !names(list).isEmpty());
        Harness.picture(again, "settings-language-reopened");
        assertEquals(Arrays.asList("Hindi", "Spanish"), names(list));

        // The explicit-content filter, on so far, turned off: the server keeps it off.
        SlipButton filter = again.findViewById(R.id.filter_contents_btn);
        assertTrue(filter.isChecked());
        SettingsJobsTest.flip(filter);
        Harness.waitFor("the filter off on the server", () -> Harness.server().user(uid).profile.preferLevel == 99);
        Harness.idle();
        assertFalse("the switch shows the filter off", filter.isChecked());
        Harness.picture(again, "settings-language-filter-off");

        Activity emptied = openPicker(again);
        RecyclerView rows = emptied.findViewById(R.id.recycler_view);
        assertTrue(emptied.findViewById(R.id.done).isEnabled());
        Harness.tap(row(rows, "Hindi"));
        Harness.tap(row(rows, "Spanish"));
        Harness.picture(emptied, "settings-language-none");
        assertFalse("Done is off with no language chosen", emptied.findViewById(R.id.done).isEnabled());
    }

    /** Taps the settings row and waits for the server's list. */
    private static Activity open(Activity settings) {
        String answer = "cmd 6500 from " + AccountManager.getInstance().getUid() + " -> 200";
        long before = Harness.server().log().stream().filter(answer::equals).count();
        Harness.tap(settings.findViewById(R.id.settings_language));
        Activity languages = Harness.next();
        Harness.waitFor("the server's languages", () -> Harness.server().log().stream().filter(answer::equals).count() > before);
        Harness.idle();
        return languages;
    }

    /** Taps the footer that adds languages and waits for the choices. */
    private static Activity openPicker(Activity languages) {
        RecyclerView list = languages.findViewById(R.id.recycler_view);
        Harness.tap(((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0));
        Activity picker = Harness.next();
        RecyclerView choices = picker.findViewById(R.id.recycler_view);
        Harness.waitFor("the choices", () -> choices.getChildCount() > 2);
        return picker;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View name_ = list.getChildAt(i).findViewById(R.id.language_name);
            if (name_ != null && name.equals(Harness.text(name_))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static List<String> names(RecyclerView list) {
        Harness.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.language_name);
            if (name != null) {
                names.add(Harness.text(name));
            }
        }
        return names;
    }
}
