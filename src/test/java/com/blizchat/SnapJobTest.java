package com.blizchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.snap.SnapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.share.ProtoParser;
import app.share.Sender;

/**
 * The camera from a chat: the snap screen with its filters and shutter. The GL preview draws no
 * frame here, so the photo the preview screen hands back (its "use" result) is given to the snap
 * screen as that screen returns it; the photo then reaches the chat and the other user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapJobTest {

    @Test
    public void aPhotoFromTheCameraReachesTheChat() throws Exception {
        MainActivity main = Harness.signIn("5551630");
        Peer peer = Harness.peer("5551631");
        Activity chat = ShareJobsTest.openChat(main, peer);
        // ToolbarFragment wires the camera indicator and keeps it hidden (GONE): it is clicked as wired.
        chat.findViewById(R.id.indicator_camera).performClick();
        Harness.idle();
        SnapActivity snap = Harness.next();
        Harness.picture(snap, "share-camera");

        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "snap.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        snap.onActivityResult(256, Activity.RESULT_OK, new Intent().putExtra("key_path", photo.getPath()));
        Harness.idle();

        Sender message = ProtoParser.parseInto(new Sender(), peer.awaitPush(6000).payload);
        while (message.type == 1) {
            message = ProtoParser.parseInto(new Sender(), peer.awaitPush(6000).payload);
        }
        assertEquals(2, message.type);
        final Sender sent = message;
        Harness.waitFor("the photo's upload", () -> Harness.server().files.file(sent.file.md5, sent.file.length).complete());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), ShareJobsTest.fetch(peer, sent.file));

        // The photo's bubble opens its preview.
        android.support.v7.widget.RecyclerView messages = chat.findViewById(R.id.chat_view);
        Harness.waitFor("the photo's bubble", () -> ShareJobsTest.find(messages, R.id.msg_view) != null);
        Harness.tap(ShareJobsTest.find(messages, R.id.msg_view));
        Activity preview = Harness.next();
        Harness.picture(preview, "share-photo-preview");
        peer.close();
    }
}
