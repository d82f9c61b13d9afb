package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.share.AccountManager;
import app.share.DownloadTask;
import app.share.FeedResponse;
import app.share.MessagePayload;
import app.share.PostRequestBody;
import app.share.PrePostRequestBody;
import app.share.PrePostResponse;
import app.share.ProtoParser;
import app.share.Sender;
import app.share.SetDiscoveryRequest;
import server.Server;

/**
 * The profiles job against the stand-in server: another user's profile from a post, with its
 * posts and a report, and the own profile's editor from the Me tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilesJobTest {

    @Test
    public void profilesOpenFromAPostAndFromMe() throws Exception {
        // Every account counts as a VIP here: the movie requests show on Me.
        Harness.server().settings.config.put("is_vip", "-1");
        Peer author = Harness.peer("5553011");
        long postId = FeedJobsTest.post(author, "Hills at dawn", "#walks");
        MediaStoreHost.install();
        MainActivity main = Harness.signIn("5553012");
        long uid = AccountManager.getInstance().getUid();
        View decor = main.getWindow().getDecorView();
        Harness.waitFor("the post in Trending", () -> FeedJobsTest.find(decor, R.id.content_info) != null);

        // Another user's profile: the author area opens it, with the author's posts.
        Harness.tap(FeedJobsTest.find(decor, R.id.content_info));
        Activity profile = Harness.next();
        View profileRoot = profile.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView posts = profile.findViewById(R.id.post_list);
        Harness.waitFor("the author's posts", () -> FeedJobsTest.find(posts, R.id.description) != null);
        // A pull refreshes the posts in place: the one post, once.
        int rows = posts.getAdapter().getItemCount();
        String paged = "cmd 3002 from " + uid + " -> 200";
        long pages = Harness.server().log().stream().filter(paged::equals).count();
        FeedJobsTest.pull(profileRoot);
        Harness.waitFor("the posts refreshed", () -> Harness.server().log().stream().filter(paged::equals).count() > pages);
        Harness.waitFor("the header back up", () -> posts.getTop() == 0);
        assertEquals(rows, posts.getAdapter().getItemCount());
        // The header's own follow (each post row has one too).
        View head = profile.findViewById(R.id.top_view);
        assertEquals("Peer 5553011", Harness.text(FeedJobsTest.find(profileRoot, R.id.nickname)));
        // One relation word, and no age for a birthday never set.
        assertEquals(null, FeedJobsTest.find(head, R.id.followed));
        assertEquals(null, FeedJobsTest.find(profileRoot, R.id.age));
        Harness.picture(profile, "profile-other");
        Harness.tap(FeedJobsTest.find(head, R.id.follow));
        Harness.waitFor("the follow shown", () -> FeedJobsTest.find(head, R.id.followed) != null
                && "1".equals(Harness.text(FeedJobsTest.find(head, R.id.fans_count))));
        assertEquals(null, FeedJobsTest.find(head, R.id.follow));
        Harness.tap(FeedJobsTest.find(head, R.id.followed));
        Harness.waitFor("the unfollow shown", () -> FeedJobsTest.find(head, R.id.follow) != null
                && "0".equals(Harness.text(FeedJobsTest.find(head, R.id.fans_count))));
        assertEquals(null, FeedJobsTest.find(head, R.id.followed));
        android.widget.TextView follow = (android.widget.TextView) FeedJobsTest.find(head, R.id.follow);
        assertEquals(profile.getString(R.string.common_operate_follow), Harness.text(follow));
        assertEquals(0xFFFFFFFF, follow.getCurrentTextColor());
        Harness.picture(profile, "profile-other-unfollowed");
        posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
        Harness.idle();
        assertEquals("Hills at dawn", Harness.text(FeedJobsTest.find(posts, R.id.description)).trim());
        // The title bar lies clear over the header, its name hidden.
        View bar = profile.findViewById(R.id.title_view);
        View title = profile.findViewById(R.id.title_iv);
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getAlpha());
        assertEquals(View.INVISIBLE, title.getVisibility());
        // A finger scrolling the posts up slides the header away: the posts get the room left.
        long at = android.os.SystemClock.uptimeMillis();
        posts.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, 100, 80, 0));
        for (int y = 70; y >= -240; y -= 10) {
            posts.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 100 - y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        posts.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 400, android.view.MotionEvent.ACTION_UP, 100, -240, 0));
        Harness.idle();
        android.graphics.Rect room = new android.graphics.Rect();
        posts.getGlobalVisibleRect(room);
        assertTrue("the posts' room: " + room, room.height() > 300);
        // The title bar turns white with the name.
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
        assertTrue(title.isShown());
        assertEquals("Peer 5553011", Harness.text(title));
        Harness.picture(profile, "profile-other-scrolled");
        // Scrolling them back down brings the header again, under a clear bar.
        at = android.os.SystemClock.uptimeMillis();
        posts.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, 100, 80, 0));
        for (int y = 90; y <= 1000; y += 10) {
            posts.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        posts.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 1100, android.view.MotionEvent.ACTION_UP, 100, 1000, 0));
        Harness.idle();
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getAlpha());
        assertEquals(View.INVISIBLE, title.getVisibility());
        Harness.picture(profile, "profile-other-back");

        // Report the user: more, report, a reason.
        Harness.tap(FeedJobsTest.find(FeedJobsTest.find(profileRoot, R.id.title_view), R.id.more));
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.support.v7.widget.RecyclerView operations = (android.support.v7.widget.RecyclerView) FeedJobsTest.find(sheet, R.id.operate_recycler_view);
        Harness.tap(operations.getChildAt(2));
        Activity reportPage = Harness.next();
        View report = reportPage.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView reasons = (android.support.v7.widget.RecyclerView) FeedJobsTest.find(report, R.id.recycler_view);
        Harness.tap(reasons.getChildAt(0));
        assertTrue(((android.widget.CheckBox) reasons.getChildAt(0).findViewById(R.id.check)).isChecked());
        assertFalse(((android.widget.CheckBox) reasons.getChildAt(1).findViewById(R.id.check)).isChecked());
        Harness.picture(reportPage, "profile-report");
        Harness.tap(FeedJobsTest.find(report, R.id.report));
        Harness.waitFor("the report", () -> FeedJobsTest.reported("user " + author.uid + " by " + uid + " "));
        // Report the author's post: its more, report; the page turned while the dialog shows
        // keeps it, still for that post.
        Harness.tap(FeedJobsTest.find(posts, R.id.more));
        View postSheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.support.v7.widget.RecyclerView postOperations = (android.support.v7.widget.RecyclerView) FeedJobsTest.find(postSheet, R.id.operate_recycler_view);
        Harness.tap(FeedbackJobTest.cell(postOperations, ShareJobsTest.shown(postOperations, profile.getString(R.string.common_content_report))));
        android.app.Dialog postReport = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        profile.recreate();
        Harness.idle();
        android.app.Dialog turned = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("the report dialog after the turn", turned != postReport && turned.isShowing());
        View turnedRoot = turned.getWindow().getDecorView();
        Harness.tap(((android.support.v7.widget.RecyclerView) FeedJobsTest.find(turnedRoot, R.id.recycler_view)).getChildAt(0));
        Harness.tap(FeedJobsTest.find(turnedRoot, R.id.report));
        Harness.waitFor("the post report", () -> FeedJobsTest.reported("post " + postId + " by " + uid + " "));
        turned.getOwnerActivity().finish();
        profile.finish();

        // Twenty posts more by the author: the profile shows the newest twenty, and scrolled to
        // their end it adds the next page below them, the first post, each post once.
        for (int i = 1; i <= 20; i++) {
            FeedJobsTest.post(author, "Trail " + i, "#walks");
        }
        Harness.tap(FeedJobsTest.find(decor, R.id.content_info));
        Activity authorPage = Harness.next();
        android.support.v7.widget.RecyclerView list = authorPage.findViewById(R.id.post_list);
        Harness.waitFor("the newest page", () -> ((app.share.BaseRecyclerAdapter) list.getAdapter()).getItems().size() == 20);
        View listLayout = authorPage.findViewById(R.id.refresh_layout);
        // A finger pulling up at the list's end.
        Harness.waitFor("the next page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Harness.idle();
            pullUp(listLayout);
            return ((app.share.BaseRecyclerAdapter) list.getAdapter()).getItems().size() > 20;
        });
        Harness.idle();
        assertEquals(21, ((app.share.BaseRecyclerAdapter) list.getAdapter()).getItems().size());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.idle();
        View last = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View description = list.getChildAt(i).findViewById(R.id.description);
            last = description != null ? description : last;
        }
        assertEquals("Hills at dawn", Harness.text(last).trim());
        Harness.picture(authorPage, "profile-other-paged");
        // Blocked and unblocked from the menu, the author's posts come back as they were: the 21,
        // with no end row added.
        View pagedRoot = authorPage.getWindow().getDecorView();
        ContactsJobsTest.menu(pagedRoot, 1);
        Harness.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.quit_ok));
        Harness.waitFor("the author blocked", () -> authorPage.findViewById(R.id.black_list_bg).isShown());
        ContactsJobsTest.menu(pagedRoot, 1);
        Harness.waitFor("the author unblocked", list::isShown);
        Harness.idle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.idle();
        assertEquals(21, ((app.share.BaseRecyclerAdapter) list.getAdapter()).getItems().size());
        assertEquals(0, FeedJobsTest.countShown(list, authorPage.getString(R.string.brvah_no_more)));
        authorPage.finish();

        // Me: edit profile opens the profile editor, whose name form saves through 2100.
        FeedJobsTest.tab(main, 3);
        Harness.tap(FeedJobsTest.find(decor, R.id.edit_user_info_view));
        Activity editor = Harness.next();
        Harness.picture(editor, "profile-edit");
        Harness.tap(FeedJobsTest.find(editor.getWindow().getDecorView(), R.id.name));
        Activity name = Harness.next();
        ((android.widget.EditText) name.findViewById(R.id.content)).setText("Walker");
        Harness.picture(name, "profile-edit-name");
        Harness.tap(name.findViewById(R.id.save));
        Harness.waitFor("the new name", () -> "Walker".equals(Harness.server().user(uid).profile.nickname));
        View editorRoot = editor.getWindow().getDecorView();

        // About: a bio, then the bio emptied, which Save takes too.
        Harness.tap(FeedJobsTest.find(editorRoot, R.id.detail));
        Activity about = Harness.next();
        ((android.widget.EditText) about.findViewById(R.id.content)).setText("Early riser");
        Harness.tap(about.findViewById(R.id.save));
        Harness.waitFor("the bio", () -> "Early riser".equals(Harness.server().user(uid).profile.bio));
        Harness.tap(FeedJobsTest.find(editorRoot, R.id.detail));
        Activity emptied = Harness.next();
        ((android.widget.EditText) emptied.findViewById(R.id.content)).setText("");
        assertTrue("Save is on for an emptied bio", emptied.findViewById(R.id.save).isEnabled());
        Harness.tap(emptied.findViewById(R.id.save));
        Harness.waitFor("the bio emptied", () -> Harness.server().user(uid).profile.bio.isEmpty());

        // Gender: the dialog's Female, then OK.
        Harness.tap(FeedJobsTest.find(editorRoot, R.id.gender));
        View genders = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Harness.tap(genders.findViewById(R.id.check_female));
        Harness.picture(editor, "profile-gender");
        Harness.tap(genders.findViewById(R.id.ok));
        Harness.waitFor("the gender saved", () -> Harness.server().user(uid).profile.gender == 2);
        Harness.waitFor("the gender shown", () -> text(editorRoot, editor.getString(R.string.common_content_female)));
        // A birthday never set reads as one to select.
        assertTrue(text(FeedJobsTest.find(editorRoot, R.id.birthday), editor.getString(R.string.common_operate_select).toLowerCase()));

        // Avatar: the sheet's album entry, a photo from the album, its crop.
        org.robolectric.Shadows.shadowOf(editor.getApplication()).grantPermissions(app.share.PermissionManager.STORAGE_PERMISSIONS);
        Harness.tap(FeedJobsTest.find(editorRoot, R.id.user_info));
        View sheet2 = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Harness.tap(ShareJobsTest.shown(sheet2, editor.getString(R.string.prof_choose_from_album)));
        android.content.Intent albumIntent = org.robolectric.Shadows.shadowOf(editor.getApplication()).peekNextStartedActivity();
        Activity album = Harness.next();
        View albumRoot = album.getWindow().getDecorView();
        Harness.waitFor("the albums", () -> text(albumRoot, "Camera"));
        Harness.picture(album, "profile-avatar-album");
        Harness.tap((View) ShareJobsTest.shown(albumRoot, "Camera").getParent());
        Harness.waitFor("the album's photo", () -> FeedJobsTest.find(albumRoot, R.id.item_img) != null);
        Harness.picture(album, "profile-avatar-photos");
        Harness.tap((View) FeedJobsTest.find(albumRoot, R.id.item_img).getParent());
        // The album's result goes back to the editor, as Android hands it on.
        Harness.waitFor("the photo chosen", album::isFinishing);
        org.robolectric.Shadows.shadowOf(editor).receiveResult(albumIntent,
                org.robolectric.Shadows.shadowOf(album).getResultCode(), org.robolectric.Shadows.shadowOf(album).getResultIntent());
        Harness.waitFor("the crop page", () -> org.robolectric.Shadows.shadowOf(editor.getApplication()).peekNextStartedActivity() != null);
        android.content.Intent cropIntent = org.robolectric.Shadows.shadowOf(editor.getApplication()).peekNextStartedActivity();
        Activity crop = Harness.next();
        Harness.picture(crop, "profile-avatar-crop");
        Harness.tap(crop.findViewById(R.id.mask_done));
        Harness.waitFor("the crop done", crop::isFinishing);
        org.robolectric.Shadows.shadowOf(editor).receiveResult(cropIntent,
                org.robolectric.Shadows.shadowOf(crop).getResultCode(), org.robolectric.Shadows.shadowOf(crop).getResultIntent());
        Harness.waitFor("the avatar saved", () -> !TextUtils.isEmpty(Harness.server().user(uid).profile.portrait));
        Harness.picture(editor, "profile-edited");

        // QR: the code's page left at once by its back, ended as Android ends it before the code
        // is drawn, keeps the app running.
        Harness.tap(FeedJobsTest.find(editorRoot, R.id.qr_code));
        org.robolectric.android.controller.ActivityController<com.meldalia.imt.base.CommonActivity> left = org.robolectric.Robolectric.buildActivity(
                com.meldalia.imt.base.CommonActivity.class, org.robolectric.Shadows.shadowOf(editor.getApplication()).getNextStartedActivity()).setup();
        left.get().findViewById(R.id.action_back_btn).performClick();
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();
        Harness.idle();
        // Then the own code from the editor's row, left for the home screen as soon as it opens,
        // drawn meanwhile and shown on the return; the chats' scanner reads it from a camera frame.
        Harness.tap(FeedJobsTest.find(editorRoot, R.id.qr_code));
        org.robolectric.android.controller.ActivityController<com.meldalia.imt.base.CommonActivity> away = org.robolectric.Robolectric.buildActivity(
                com.meldalia.imt.base.CommonActivity.class, org.robolectric.Shadows.shadowOf(editor.getApplication()).getNextStartedActivity())
                .create().start().postCreate(null).resume().pause().stop();
        Activity code = away.get();
        android.widget.ImageView codeView = code.findViewById(R.id.qr_code_img);
        Harness.waitFor("the QR code", () -> codeView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        away.restart().resume().visible();
        Harness.picture(code, "profile-qr");
        byte[] frame = cameraFrame(((android.graphics.drawable.BitmapDrawable) codeView.getDrawable()).getBitmap());
        code.finish();
        editor.finish();
        ChatJobsTest.chatTab(main);
        Harness.tap(FeedJobsTest.find(decor, R.id.new_chat));
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(app.share.PermissionManager.CAMERA_PERMISSIONS);
        // The host's part: the device's player knows the scanner's beep (a short sound).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        ChatJobsTest.tapPopup(R.id.scan_qr_code);
        Activity scanner = Harness.next();
        // The host's part: the preview surface comes up and the camera gives frames.
        android.view.SurfaceView preview = scanner.findViewById(R.id.preview_view);
        for (android.view.SurfaceHolder.Callback callback : org.robolectric.Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Harness.picture(scanner, "profile-qr-scan");
        android.hardware.Camera camera = app.share.CameraManager.get().getCamera();
        Harness.waitFor("the code read", () -> {
            org.robolectric.Shadows.shadowOf(camera).invokePreviewCallback(frame);
            return scanner.isFinishing();
        });
        // The code read opens the scanned user's profile: the own one, under the new name.
        Activity own = Harness.next();
        View ownRoot = own.getWindow().getDecorView();
        Harness.waitFor("the scanned profile", () -> text(ownRoot, "Walker") && FeedJobsTest.find(ownRoot, R.id.nickname) != null);
        assertEquals("Walker", Harness.text(FeedJobsTest.find(ownRoot, R.id.nickname)));
        Harness.picture(own, "profile-qr-opened");
        own.finish();

        // Followers from Me: one, the list's end; then 20 more follow, more than a page of the
        // server's, and a refresh takes the first page and a pull up at its end the next.
        follow("5553100", uid);
        FeedJobsTest.tab(main, 3);
        Harness.tap(FeedJobsTest.find(decor, R.id.fans_count));
        Activity fans = Harness.next();
        View fansRoot = fans.getWindow().getDecorView();
        Harness.waitFor("the one follower", () -> text(fansRoot, "Peer 5553100"));
        for (int i = 1; i <= 20; i++) {
            follow("55531" + (i < 10 ? "0" : "") + i, uid);
        }
        FeedJobsTest.pull(fansRoot);
        android.support.v7.widget.RecyclerView fansList = fans.findViewById(R.id.follow_list);
        Harness.waitFor("the first page", () -> fansList.getAdapter().getItemCount() == 20);
        View fansLayout = fans.findViewById(R.id.refresh_layout);
        // A finger swiping up the list to its end and pulling: 21 followers and the end row.
        Harness.waitFor("the next page", () -> {
            pullUp(fansLayout);
            return fansList.getAdapter().getItemCount() == 22;
        });
        Harness.picture(fans, "profile-followers");
        fans.finish();

        // The watch list from Me: the titles marked to watch, not the watch history.
        Harness.tap(FeedJobsTest.find(decor, R.id.watch_list));
        Activity watchList = Harness.next();
        assertTrue(text(watchList.getWindow().getDecorView(), watchList.getString(R.string.content_imdb_want_to_watch)));
        watchList.finish();

        // The movie requests from Me: none asked for yet, so the list says so; a pull refreshes
        // it and the header goes back up.
        Harness.tap(FeedJobsTest.find(decor, R.id.vip_watch_list));
        Activity requests = Harness.next();
        View requestsRoot = requests.getWindow().getDecorView();
        Harness.waitFor("the empty list's words", () -> text(requestsRoot,
                requests.getString(R.string.content_watch_history_empty_desc1)));
        View requestList = requests.findViewById(R.id.recycler_view);
        String asked = "cmd 3203 from " + uid + " -> 200";
        long before = Harness.server().log().stream().filter(asked::equals).count();
        FeedJobsTest.pull(requestsRoot);
        Harness.waitFor("the refresh answered", () -> Harness.server().log().stream().filter(asked::equals).count() > before);
        Harness.waitFor("the header back up", () -> requestList.getTop() == 0);
        Harness.picture(requests, "profile-movie-requests");
        author.close();
    }

    /** Another user follows the user with this uid. */
    private static void follow(String mobile, long uid) {
        Peer fan = Harness.peer(mobile);
        app.share.StartTaskRequest follow = new app.share.StartTaskRequest();
        follow.taskId = uid;
        assertEquals(201, fan.call(2001, follow).statusCode);
        fan.close();
    }

    /** A finger swiping up the refresh layout from its bottom to its top. */
    private static void pullUp(View layout) {
        long t = android.os.SystemClock.uptimeMillis();
        int bottom = layout.getHeight() - 10;
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, bottom, 0));
        for (int y = bottom - 10; y >= 0; y -= 10) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + bottom - y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + bottom + 100, android.view.MotionEvent.ACTION_UP, 100, 0, 0));
        Harness.idle();
    }

    private static boolean text(View root, String text) {
        return ShareJobsTest.shown(root, text) != null;
    }

    /** A 320x240 NV21 camera frame with the code at its centre, on white. */
    private static byte[] cameraFrame(android.graphics.Bitmap code) {
        int width = 320;
        int height = 240;
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        java.util.Arrays.fill(frame, 0, width * height, (byte) 255);
        android.graphics.Bitmap small = android.graphics.Bitmap.createScaledBitmap(code, 150, 150, false);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 150; x++) {
                int pixel = small.getPixel(x, y);
                int luminance = (android.graphics.Color.red(pixel) + android.graphics.Color.green(pixel)
                        + android.graphics.Color.blue(pixel)) / 3;
                frame[(45 + y) * width + 85 + x] = (byte) (android.graphics.Color.alpha(pixel) < 128 ? 255 : luminance);
            }
        }
        return frame;
    }
}
