package com.blizchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.snap.SnapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import app.share.ProtoParser;
import app.share.Sender;

/**
 * The camera from a chat: the camera button opens the snap screen, the shutter takes a photo from
 * the preview's next frame (drawn by the GL thread, the host's part), the photo preview's OK sends
 * it, and the photo reaches the other user whole and opens from its bubble.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapJobTest {

    @Test
    public void aPhotoFromTheCameraReachesTheChat() throws Exception {
        MainActivity main = Harness.signIn("5551630");
        Peer peer = Harness.peer("5551631");
        Activity chat = ShareJobsTest.openChat(main, peer);
        Harness.tap(chat.findViewById(R.id.indicator_camera));
        SnapActivity snap = Harness.next();
        Harness.picture(snap, "share-camera");
        // The host's part: the preview's surface comes up on the GL thread, and the camera warms up.
        com.meldalia.imt.snap.base.OESGLView preview = snap.findViewById(R.id.record_preview);
        preview.onSurfaceCreated(null, null);
        preview.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
        Thread.sleep(2500);
        Harness.idle();
        // The shutter, pressed and let go.
        android.view.View shutter = snap.findViewById(R.id.btn_camera);
        long now = android.os.SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // The host's part: the GL thread draws the camera's next frame.
        preview.onDrawFrame(null);
        Harness.waitFor("the photo preview", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity photo = Harness.next();
        Harness.picture(photo, "share-camera-photo");
        File taken = new File(asked.getStringExtra("key_path"));
        Harness.tap(ShareJobsTest.shown(photo.getWindow().getDecorView(), photo.getString(android.R.string.ok)));
        shadowOf(snap).receiveResult(asked, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        Harness.idle();

        Sender message = ProtoParser.parseInto(new Sender(), peer.awaitPush(6000).payload);
        while (message.type == 1) {
            message = ProtoParser.parseInto(new Sender(), peer.awaitPush(6000).payload);
        }
        assertEquals(2, message.type);
        final Sender sent = message;
        Harness.waitFor("the photo's upload", () -> Harness.server().files.file(sent.file.md5, sent.file.length).complete());
        assertArrayEquals(Files.readAllBytes(taken.toPath()), ShareJobsTest.fetch(peer, sent.file));

        // The photo's bubble opens its preview.
        android.support.v7.widget.RecyclerView messages = chat.findViewById(R.id.chat_view);
        Harness.waitFor("the photo's bubble", () -> ShareJobsTest.find(messages, R.id.msg_view) != null);
        // Only the tap may start what opens next: an earlier start of the crop page is left waiting.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        fingerTap(ShareJobsTest.find(messages, R.id.msg_view));
        Activity opened = Harness.next();
        Harness.picture(opened, "share-photo-preview");
        peer.close();
    }

    /** A finger's tap at the view's centre, down and up through its window's root. */
    static void fingerTap(android.view.View view) {
        Harness.idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 80, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Harness.idle();
    }
}
