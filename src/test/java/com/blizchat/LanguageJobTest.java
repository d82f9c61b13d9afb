package com.blizchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import app.share.AccountManager;

/**
 * Content languages from settings: the server lists them (6500), the ones picked are kept there (6501).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageJobTest {

    @Test
    public void contentLanguagesAreListedByTheServerAndTheChosenOnesKept() {
        Activity settings = SettingsJobsTest.openSettings("5550172");
        long uid = AccountManager.getInstance().getUid();
        Harness.tap(settings.findViewById(R.id.settings_language));
        Activity languages = Harness.next();
        RecyclerView list = languages.findViewById(R.id.recycler_view);
        Harness.waitFor("the server's languages", () -> Harness.server().log().contains("cmd 6500 from " + uid + " -> 200"));
        Harness.idle();
        Harness.picture(languages, "settings-language");
        Harness.tap(((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0));
        Activity picker = Harness.next();
        RecyclerView choices = picker.findViewById(R.id.recycler_view);
        Harness.waitFor("the choices", () -> choices.getChildCount() > 2);
        Harness.tap(choices.getChildAt(1));
        Harness.picture(picker, "settings-language-picker");
        Harness.tap(picker.findViewById(R.id.done));
        Harness.waitFor("the choice kept on the server", () -> Harness.server().settings.languages.containsKey(uid));
        assertEquals(Arrays.asList("hi"), Harness.server().settings.languages.get(uid));
    }
}
