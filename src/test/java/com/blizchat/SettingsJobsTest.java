/*
 * Walks the settings screens from the app's start and checks that each change lands on the server
 * or in local state. The flash's two legal links open first, then a signed-in account reaches
 * settings through the Me tab. Each settings row is tapped, its screen pictured, and its effect
 * checked by waiting on the server record or the app's state. The run ends by signing out. The
 * static helpers openSettings, picture and flip are also called from other test classes.
 */
package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldalia.browser.WebClientActivity;
import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.widget.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.share.AccountManager;
import app.share.AppPrefs;
import server.User;

/**
 * The settings jobs against the stand-in server, from the app's start: each settings row opens its
 * screen, and what it changes reaches the server or the app's state. Pictures go to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    @Test
    public void settingsRowsOpenTheirScreensAndTheirChangesReachTheServer() throws Exception {
        // The flash's terms and privacy links, before signing in.
        TextView tos = Harness.start().findViewById(R.id.flash_tos_view);
        Spanned text = (Spanned) tos.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The flash text must carry exactly two links, the first for terms and the second for
        // privacy.
        assertEquals(2, links.length);
        links[0].onClick(tos);
        opensPage("https://www.chatservice.example/tos/index.html", "settings-flash-terms");
        links[1].onClick(tos);
        opensPage("https://www.chatservice.example/privacy/index.html", "settings-flash-privacy");

        Activity settings = openSettings("5550171");
        Harness.picture(settings, "settings");
        User user = Harness.server().user(AccountManager.getInstance().getUid());

        Harness.tap(settings.findViewById(R.id.settings_notify_item));
        Activity notices = Harness.next();
        Harness.picture(notices, "settings-notices");
        boolean like = AccountManager.getInstance().isLikeNotifyOn();
        boolean forward = AccountManager.getInstance().isForwardNotifyOn();
        // Both flips are sent without waiting, so the second save is started while the first is
        // still pending.
        flip(notices.findViewById(R.id.notify_like_option)); // two quick flips, the first still in flight
        flip(notices.findViewById(R.id.notify_forward_option));
        Harness.waitFor("both switches saved", () -> AccountManager.getInstance().isLikeNotifyOn() != like
                && AccountManager.getInstance().isForwardNotifyOn() != forward);
        // The server stores 1 for on and 2 for off, so a switch that was on and has just been
        // turned off must read 2.
        assertEquals(like ? 2 : 1, user.settings.get("noticeLikeStatus").getAsInt());
        assertEquals(forward ? 2 : 1, user.settings.get("noticeForwardStatus").getAsInt());

        Harness.tap(settings.findViewById(R.id.settings_service_privacy));
        Activity privacy = Harness.next();
        Harness.picture(privacy, "settings-privacy");
        boolean confirm = user.profile.friendConfirmation;
        flip(privacy.findViewById(R.id.confirm_friend_slip));
        Harness.waitFor("friend confirmation on the server", () -> user.profile.friendConfirmation != confirm);
        Harness.tap(privacy.findViewById(R.id.group_invitation_item));
        Activity groups = Harness.next();
        Harness.picture(groups, "settings-group-invitation");
        Harness.tap(groups.findViewById(R.id.anyone));
        // Choosing anyone must store 2 as the group privacy setting on the server.
        Harness.waitFor("group privacy on the server", () -> user.settings.get("groupPrivacy").getAsInt() == 2);

        Harness.tap(settings.findViewById(R.id.settings_autoplay));
        Activity autoplay = Harness.next();
        Harness.picture(autoplay, "settings-autoplay");
        boolean movie = AppPrefs.isPlayMovie();
        flip(autoplay.findViewById(R.id.movie));
        // The autoplay preference is read straight after the flip, so it must be saved locally
        // without a server round trip.
        assertEquals(!movie, AppPrefs.isPlayMovie());

        Harness.tap(settings.findViewById(R.id.settings_about));
        Activity about = Harness.next();
        Harness.picture(about, "settings-about");
        Harness.tap(about.findViewById(R.id.terms_service));
        opensPage("https://www.appsite.example/tos/index.html", "settings-about-terms");
        Harness.tap(about.findViewById(R.id.privacy_policy));
        opensPage("https://www.appsite.example/privacy/index.html", "settings-about-privacy");
        Harness.tap(about.findViewById(R.id.community_guidelines));
        opensPage("https://www.appsite.example/community/index.html", "settings-about-community");
        View version = about.findViewById(R.id.about_version);
        Harness.tap(version);
        // performClick skips the harness tap's idle, keeping the three clicks close together so
        // the developer screen opens.
        version.performClick(); // three quick taps, inside two seconds
        Harness.tap(version);
        Activity developer = Harness.next();
        Harness.picture(developer, "settings-developer");
        Harness.tap(version); // three taps again, each 1.5 seconds after the one before
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Harness.tap(version);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Harness.tap(version);
        // Harness.next fails unless the second set of taps also starts an activity.
        Harness.next();

        Harness.tap(settings.findViewById(R.id.settings_data_storage));
        Activity storage = Harness.next();
        Harness.picture(storage, "settings-storage");
        // A file is placed in the app's cache directory so the clearing can be observed by its
        // disappearance.
        File cached = new File(app.share.AppState.getCacheDir().toFile(), "cached.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        Harness.tap(storage.findViewById(R.id.settings_clear_cache_item));
        Dialog clear = ShadowDialog.getLatestDialog();
        picture(clear, "settings-clear-cache");
        Harness.tap(clear.findViewById(R.id.quit_ok));
        Harness.waitFor("the cache cleared", () -> !cached.exists());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.settings_clear_cache_success),
                ShadowToast.getTextOfLatestToast());

        Harness.tap(settings.findViewById(R.id.settings_invite));
        Dialog invite = ShadowDialog.getLatestDialog();
        picture(invite, "settings-invite");
        android.support.v7.widget.RecyclerView channels = invite.findViewById(R.id.app_recycler_view);
        // The last channel row must be visible so the generic share option can be tapped.
        View more = channels.getChildAt(channels.getChildCount() - 1);
        assertTrue(Harness.text(more.findViewById(R.id.name)), more.isShown());
        Harness.tap(more);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share goes through a chooser, so the message text is read from the intent wrapped
        // inside it.
        String message = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invite_message,
                AccountManager.getInstance().getAccount().getNickname(),
                "https://share.example/download?r=" + AccountManager.getInstance().getAccount().rstId), message);

        Harness.tap(settings.findViewById(R.id.logout));
        Dialog logout = ShadowDialog.getLatestDialog();
        picture(logout, "settings-logout");
        Harness.tap(logout.findViewById(R.id.quit_ok));
        Harness.waitFor("signed out", () -> !AccountManager.getInstance().hasUid());
    }

    /** The app's own page for a WEB_CLIENT link opens: its title shows the url and its WebView loads it. */
    private static void opensPage(String url, String picture) {
        // Consumes the next started intent, then resolves it through the package manager to
        // confirm that it targets the app's own web page activity.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebClientActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(web, 0).activityInfo.name);
        // Robolectric does not launch started activities, so the page is built by hand from the
        // same intent.
        Activity page = Robolectric.buildActivity(WebClientActivity.class, web).setup().get();
        Harness.picture(page, picture);
        View decor = page.getWindow().getDecorView();
        ArrayList<View> titles = new ArrayList<>();
        decor.findViewsWithText(titles, url, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must show the url, which is the page title.
        assertEquals(1, titles.size());
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.content_view)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    /** Signs in, opens the Me tab and taps its settings icon. */
    static Activity openSettings(String mobile) {
        MainActivity main = Harness.signIn(mobile);
        ViewGroup tabs = main.findViewById(R.id.main_pager_indicator);
        // The Me tab is the last tab in the indicator.
        Harness.tap(tabs.getChildAt(tabs.getChildCount() - 1));
        View bar = main.findViewById(R.id.profile_title_bar);
        Harness.tap(clickable(bar.findViewById(R.id.right_menu_pannel)));
        return Harness.next();
    }

    /**
     * Returns the first view in depth-first order that has a click listener, or null. The settings
     * icon's listener may sit on a child of the menu panel rather than the panel itself.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws a dialog's window into target/screens/NAME.png, as Harness.picture does an activity's. */
    static void picture(Dialog dialog, String name) throws Exception {
        Harness.idle();
        View decor = dialog.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid dialog still yields a 1
        // by 1 picture. Writing also requires target/screens to exist, since FileOutputStream does
        // not create directories.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screens", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A user's short tap on a switch. */
    static void flip(SlipButton slip) {
        assertTrue("the switch shows", slip.isShown() && slip.getWidth() > 0 && slip.getHeight() > 0);
        long down = SystemClock.uptimeMillis();
        // Down and up at the same middle point 10 ms apart read as a tap rather than a drag of the
        // slider.
        float x = slip.getWidth() / 2f;
        float y = slip.getHeight() / 2f;
        slip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        Harness.idle();
    }
}
