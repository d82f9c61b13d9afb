/*
 * Drives the feedback screen from settings to the server and checks what the server records. Blank
 * text must leave submit disabled. The add tile opens a photo sheet, whose album option leads to
 * an album page where the Camera album and then its first photo are chosen. After the issue kind
 * is picked and submit is tapped, the last feedback request on the server must carry the text,
 * kind 1 and an uploaded file as long as the local photo.
 */
package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.share.SetMembersRequest;

/**
 * Feedback from settings with a photo: blank text can't be sent; the add tile opens the photo sheet
 * and its album page; the photo goes up (/upload/feedback), the text, kind and image URL to 7002.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackJobTest {

    @Test
    public void feedbackWithAPhotoReachesTheServerWithTheImage() throws Exception {
        MediaStoreHost.install();
        // The photo file is kept so its length can be compared with the uploaded file at the end.
        File photo = MediaStoreHost.photo;
        Activity settings = SettingsJobsTest.openSettings("5550173");
        Harness.tap(settings.findViewById(R.id.settings_feedback));
        Activity feedback = Harness.next();
        EditText text = feedback.findViewById(R.id.edit_text);
        // Whitespace-only text counts as blank, so submit stays disabled.
        text.setText("   ");
        assertFalse("blank feedback can't be sent", feedback.findViewById(R.id.submit).isEnabled());
        text.setText("The chat list is slow");
        // Storage permissions are granted before the add tile is tapped, since the steps after it
        // read stored photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView images = feedback.findViewById(R.id.feedback_images);
        // The grid's first child is the add tile, as no photo has been added yet.
        Harness.tap(images.getChildAt(0).findViewById(R.id.feedback_image));
        Dialog sheet = ShadowDialog.getLatestDialog();
        SettingsJobsTest.picture(sheet, "settings-feedback-photo-sheet");
        ArrayList<View> album = new ArrayList<>();
        // The album option is found by its text inside the sheet's view tree; the first match is
        // tapped.
        sheet.getWindow().getDecorView().findViewsWithText(album, feedback.getString(R.string.prof_choose_from_album),
                View.FIND_VIEWS_WITH_TEXT);
        Harness.tap(album.get(0));
        Activity albums = Harness.next();
        // The album page: the camera's album, then its photo.
        RecyclerView grid = albums.findViewById(R.id.recycler_view);
        // The album list fills in later, so the test waits until a row showing "Camera" exists.
        Harness.waitFor("the camera album", () -> ShareJobsTest.shown(grid, "Camera") != null);
        Harness.picture(albums, "settings-feedback-album");
        // shown returns a view inside the row, and cell lifts it to the grid's own child so the
        // tap hits the row item.
        Harness.tap(cell(grid, ShareJobsTest.shown(grid, "Camera")));
        Harness.picture(albums, "settings-feedback-album-photos");
        // Tapping the first photo picks it, and picking it finishes the album page.
        Harness.tap(grid.getChildAt(0));
        Harness.waitFor("the album closed", albums::isFinishing);
        // This kind is what the server later records as type 1.
        Harness.tap(feedback.findViewById(R.id.feedback_typ_issue));
        Harness.picture(feedback, "settings-feedback");
        Harness.tap(feedback.findViewById(R.id.submit));
        List<SetMembersRequest> sent = Harness.server().settings.feedback;
        Harness.waitFor("the feedback on the server", () -> feedback.isFinishing());
        SetMembersRequest last = sent.get(sent.size() - 1);
        // The request carries the feedback text in its groupId field.
        assertEquals("The chat list is slow", last.groupId);
        assertEquals(1, last.type);
        // members[0] names the uploaded file on the server, and its byte count must equal the
        // photo's.
        assertEquals(photo.length(), Harness.server().file(last.members[0]).length);
    }

    /** The grid's cell that holds the view. */
    static View cell(RecyclerView grid, View view) {
        // Walks up the parent chain until it reaches a direct child of the grid, so view must lie
        // inside grid.
        while (view.getParent() != grid) {
            view = (View) view.getParent();
        }
        return view;
    }
}
