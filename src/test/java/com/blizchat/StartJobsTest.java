package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.share.AccountManager;

/**
 * The start's jobs against the stand-in server: the launcher's flash, a second number typed after a
 * first getting its own SMS code, and a phone sign-in with the server's SMS code, a new account's
 * name, up to the four tabs. Pictures of each screen go to target/screens.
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

        // A number, its code page, back, and another number: that one gets its own code.
        Harness.tap(login);
        Activity page = Harness.next();
        TextView country = page.findViewById(R.id.country_code_input);
        Harness.waitFor("the country code", () -> country.getText().length() > 0);
        ((EditText) page.findViewById(R.id.phone_num_edit)).setText("5550109");
        Harness.tap(page.findViewById(R.id.continue_btn));
        Harness.waitFor("the first number's code page", () -> page.findViewById(R.id.verify_code_edit_view) != null);
        // Two digits typed, then the delete key pressed once: only the last digit goes.
        android.view.ViewGroup boxes = page.findViewById(R.id.verify_code_edit_view);
        ((EditText) boxes.getChildAt(0)).setText("1");
        ((EditText) boxes.getChildAt(1)).setText("2");
        View focused = boxes.findFocus();
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        Harness.idle();
        assertEquals("1", Harness.text(boxes.getChildAt(0)));
        assertEquals("", Harness.text(boxes.getChildAt(1)));
        page.onBackPressed();
        ((EditText) page.findViewById(R.id.phone_num_edit)).setText("5550100");
        Harness.tap(page.findViewById(R.id.continue_btn));
        Harness.waitFor("the second number's code", () -> Harness.server().log().stream()
                .anyMatch(line -> line.startsWith("SMS code for +1 5550100: ")));
        page.finish();

        MainActivity main = Harness.signIn("5550100");
        long uid = AccountManager.getInstance().getUid();
        assertEquals(Harness.server().user(uid).token, AccountManager.getInstance().getDevToken());
        assertTrue("the name page saved the name", Harness.server().log().contains("cmd 2100 from " + uid + " -> 200"));
        Harness.waitFor("the long link", () -> Harness.server().isOnline(uid));
        android.view.ViewGroup tabs = main.findViewById(R.id.main_pager_indicator);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.main_pager_view);
        assertEquals(4, tabs.getChildCount());
        // each tab's page on screen with its content: the chats' Add friend, the feed's Trending,
        // the explore search bar, the account's own name on Me
        String[] shows = {main.getString(R.string.chat_word_add_friend), main.getString(R.string.common_content_trending),
                main.getString(R.string.feed_search), "User 5550100"};
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            Harness.tap(tabs.getChildAt(i));
            assertEquals(i, pager.getCurrentItem());
            final String word = shows[i];
            Harness.waitFor("tab " + i + " showing " + word, () -> {
                View view = ChatJobsTest.find(pager, word);
                return view != null && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
            });
            Harness.picture(main, "tab-" + i);
        }
    }
}
