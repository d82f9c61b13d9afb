package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meldalia.browser.WebMarketActivity;
import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.widget.SlipButton;

import com.tencent.mars.stn.StnLogic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import app.share.AccountManager;
import app.share.AppPrefs;
import app.share.DataBundle;
import app.share.FileEventCenter;
import app.share.MediaItem2;
import app.share.MediaType;
import app.share.SetMembersRequest;
import server.User;

/**
 * The settings jobs against the stand-in server, from the app's start: each settings row opens its
 * screen, and what it changes reaches the server or the app's state. Pictures go to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    /**
     * The app's singletons outlive a test in this JVM: each test ends signed out, as it began, and
     * with the long link of the user gone (nothing in the app closes it on sign-out).
     */
    @After
    public void signOut() throws Exception {
        if (AccountManager.getInstance().hasUid()) {
            AccountManager.getInstance().signOut();
            Harness.idle();
        }
        dropLink();
    }

    /** The network drops the app's long link (the Mars stand-in's connection). */
    static void dropLink() throws Exception {
        Field field = StnLogic.class.getDeclaredField("link");
        field.setAccessible(true);
        Object link = field.get(null);
        if (link != null) {
            Field socket = link.getClass().getDeclaredField("socket");
            socket.setAccessible(true);
            ((Socket) socket.get(link)).close();
        }
    }

    @Test
    public void settingsRowsOpenTheirScreensAndTheirChangesReachTheServer() {
        Activity settings = openSettings("5550171");
        Harness.picture(settings, "settings");
        User user = Harness.server().user(AccountManager.getInstance().getUid());

        Harness.tap(settings.findViewById(R.id.settings_notify_item));
        Activity notices = Harness.next();
        Harness.picture(notices, "settings-notices");
        boolean like = AccountManager.getInstance().isLikeNotifyOn();
        flip(notices.findViewById(R.id.notify_like_option));
        Harness.waitFor("the like switch saved", () -> AccountManager.getInstance().isLikeNotifyOn() != like);
        assertEquals(like ? 2 : 1, user.settings.get("noticeLikeStatus").getAsInt());

        Harness.tap(settings.findViewById(R.id.settings_service_privacy));
        Activity privacy = Harness.next();
        Harness.picture(privacy, "settings-privacy");
        boolean confirm = user.profile.friendConfirmation;
        flip(privacy.findViewById(R.id.confirm_friend_slip));
        Harness.waitFor("friend confirmation on the server", () -> user.profile.friendConfirmation != confirm);

        Harness.tap(settings.findViewById(R.id.settings_autoplay));
        Activity autoplay = Harness.next();
        Harness.picture(autoplay, "settings-autoplay");
        boolean movie = AppPrefs.isPlayMovie();
        flip(autoplay.findViewById(R.id.movie));
        assertEquals(!movie, AppPrefs.isPlayMovie());

        Harness.tap(settings.findViewById(R.id.settings_about));
        Activity about = Harness.next();
        Harness.picture(about, "settings-about");
        Harness.tap(about.findViewById(R.id.terms_service));
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.meldalia.action.WEB_CLIENT", web.getAction());
        assertEquals(WebMarketActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(web, 0).activityInfo.name);
        for (int i = 0; i < 3; i++) {
            Harness.tap(about.findViewById(R.id.about_version));
        }
        Activity developer = Harness.next();
        Harness.picture(developer, "settings-developer");

        Harness.tap(settings.findViewById(R.id.settings_data_storage));
        Activity storage = Harness.next();
        Harness.picture(storage, "settings-storage");
        Harness.tap(storage.findViewById(R.id.settings_clear_cache_item));
        Harness.picture(storage, "settings-clear-cache");

        Harness.tap(settings.findViewById(R.id.settings_invite));
        Harness.picture(settings, "settings-invite");

        Harness.tap(settings.findViewById(R.id.logout));
        Harness.picture(settings, "settings-logout");
    }

    @Test
    public void contentLanguagesAreListedByTheServerAndTheChosenOnesKept() {
        Activity settings = openSettings("5550172");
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

    /** Legacy graphics: the native decoder of the photo's bounds needs java.io opened to it (pom). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void feedbackWithAPhotoReachesTheServerWithTheImage() throws Exception {
        Activity settings = openSettings("5550173");
        Harness.tap(settings.findViewById(R.id.settings_feedback));
        Activity feedback = Harness.next();
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("The chat list is slow");
        // The album picker hands a chosen photo to its listeners as this event.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileEventCenter.getInstance().dispatchMessage(new MediaItem2(MediaType.PHOTO, new DataBundle()
                .put("id", "shot").put("name", "shot.png").put("file_path", photo.getPath())
                .put("file_size", photo.length())));
        Harness.idle();
        Harness.tap(feedback.findViewById(R.id.feedback_typ_issue));
        Harness.picture(feedback, "settings-feedback");
        Harness.tap(feedback.findViewById(R.id.submit));
        List<SetMembersRequest> sent = Harness.server().settings.feedback;
        Harness.waitFor("the feedback on the server", () -> feedback.isFinishing());
        SetMembersRequest last = sent.get(sent.size() - 1);
        assertEquals("The chat list is slow", last.groupId);
        assertEquals(1, last.type);
        assertEquals(photo.length(), Harness.server().file(last.members[0]).length);
    }

    @Test
    public void aRatingReachesTheServer() {
        Activity settings = openSettings("5550174");
        long uid = AccountManager.getInstance().getUid();
        Harness.tap(settings.findViewById(R.id.settings_rate));
        Dialog rate = ShadowDialog.getLatestDialog();
        Harness.picture(settings, "settings-rate");
        RatingBar stars = rate.findViewById(R.id.ratingbar);
        stars.setRating(4);
        Harness.idle();
        Harness.tap(rate.findViewById(R.id.ok_btn));
        Harness.waitFor("the rating on the server", () -> Harness.server().settings.ratings.containsKey(uid));
        assertEquals(4, Harness.server().settings.ratings.get(uid).userId);
    }

    /** Signs in, opens the Me tab and taps its settings icon. */
    static Activity openSettings(String mobile) {
        MainActivity main = Harness.signIn(mobile);
        ViewGroup tabs = main.findViewById(R.id.main_pager_indicator);
        Harness.tap(tabs.getChildAt(tabs.getChildCount() - 1));
        View bar = main.findViewById(R.id.profile_title_bar);
        Harness.tap(clickable(bar.findViewById(R.id.right_menu_pannel)));
        return Harness.next();
    }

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

    static void dump(View v, String indent) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " " + Harness.text(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /** A user's short tap on a switch. */
    static void flip(SlipButton slip) {
        assertTrue("the switch shows", slip.isShown() && slip.getWidth() > 0 && slip.getHeight() > 0);
        long down = SystemClock.uptimeMillis();
        float x = slip.getWidth() / 2f;
        float y = slip.getHeight() / 2f;
        slip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        Harness.idle();
    }
}
