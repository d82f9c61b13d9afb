package com.blizchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.share.DataBundle;
import app.share.FileEventCenter;
import app.share.MediaItem2;
import app.share.MediaType;
import app.share.SetMembersRequest;

/**
 * Feedback from settings with a photo: the photo goes up (/upload/feedback), the text, kind and image URL to 7002.
 * Legacy graphics: the native decoder that reads the photo's bounds needs java.io opened to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FeedbackJobTest {

    @Test
    public void feedbackWithAPhotoReachesTheServerWithTheImage() throws Exception {
        Activity settings = SettingsJobsTest.openSettings("5550173");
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
}
