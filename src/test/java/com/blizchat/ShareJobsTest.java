package com.blizchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.ViewGroup;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.share.BaseItem;
import app.share.ContentEntry;
import app.share.DataBundle;
import app.share.DownloadTask;
import app.share.FileEventCenter;
import app.share.FileQueries;
import app.share.HttpResponse;
import app.share.MarkFileBytesRequest;
import app.share.MediaItem2;
import app.share.MediaType;
import app.share.ParsedResult;
import app.share.PayloadMessage;
import app.share.ProtoParser;
import app.share.RequestKey;
import app.share.Sender;
import app.share.TransTaskManager;
import app.share.SendFileRequest;
import app.share.SetFileStateRequest;
import app.share.UploadResponse;

/**
 * The share jobs against the stand-in server: files and folders sent from a chat arrive whole at
 * the other user, with their progress in the transfer centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {

    /** Signs in, grants storage and camera as the user does, and opens the chat with the peer. */
    static Activity openChat(MainActivity main, Peer peer) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The peer's first message folds into the stranger row; the user opens it, then the peer's row.
        return ChatJobsTest.openStrangerChat(main, peer, "hello");
    }

    static File write(File dir, String name, int size, long seed) throws Exception {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The file as the other phone gets it: its chunk URLs from 2402, then each chunk by GET. */
    static byte[] fetch(Peer peer, DownloadTask file) throws Exception {
        MarkFileBytesRequest ask = new MarkFileBytesRequest();
        ask.md5 = file.md5;
        ask.length = file.length;
        HttpResponse answer = peer.call(2402, ask);
        assertEquals(200, answer.statusCode);
        ParsedResult plan = ProtoParser.parseInto(new ParsedResult(), answer.body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < plan.chunks.size(); i++) {
            try (InputStream in = new URL(plan.remoteUrls.get(i)).openStream()) {
                out.write(server.Server.read(in));
            }
        }
        return out.toByteArray();
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The other phone's upload of one chunk: its POST to the manifest's URL, then 2401. */
    static void upload(Peer peer, byte[] bytes, int chunk) throws Exception {
        SendFileRequest request = new SendFileRequest();
        request.md5 = md5(bytes);
        request.fileName = "movie.bin";
        request.mimeType = "application/octet-stream";
        request.length = bytes.length;
        request.fileSize = bytes.length;
        request.cutSize = CUT;
        UploadResponse manifest = ProtoParser.parseInto(new UploadResponse(), peer.call(2400, request).body);
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(manifest.remoteUrls.get(chunk)).openConnection();
        post.setDoOutput(true);
        post.setRequestMethod("POST");
        post.getOutputStream().write(bytes, chunk * CUT, (int) Math.min(bytes.length - chunk * CUT, CUT));
        assertEquals(200, post.getResponseCode());
        SetFileStateRequest done = new SetFileStateRequest();
        done.md5 = request.md5;
        done.length = bytes.length;
        done.state = chunk;
        assertEquals(200, peer.call(2401, done).statusCode);
    }

    static final int CUT = 2 * 1024 * 1024;

    /** The peer sends a file message for bytes it uploaded (the file's first chunk at least). */
    static void sendFile(Peer peer, long to, String name, byte[] bytes) throws Exception {
        Sender message = new Sender();
        message.type = 5;
        message.sessionId = to;
        message.file = new DownloadTask();
        message.file.md5 = md5(bytes);
        message.file.fileName = name;
        message.file.length = bytes.length;
        message.file.fileSize = bytes.length;
        PayloadMessage payload = new PayloadMessage();
        payload.payload = message;
        assertEquals(200, peer.call(1100, payload).statusCode);
    }

    /** The view with that id in the group's latest row that holds one. */
    static android.view.View find(ViewGroup group, int id) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            android.view.View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The shown text view that reads the text, or null. */
    static android.view.View shown(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown() && text.equals(Harness.text(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.view.View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the picker's row that reads the text as a finger does: a touch down and up on it. */
    static android.view.View tapRow(Activity picker, String text) {
        Harness.waitFor("the row " + text, () -> shown(picker.getWindow().getDecorView(), text) != null);
        android.view.View row = shown(picker.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (android.view.View) row.getParent();
        }
        assertTrue("the row shows", row.isShown() && row.getHeight() > 0);
        SnapJobTest.fingerTap(row);
        return row;
    }

    /** The picker's check beside the row that reads the text. */
    static android.widget.ImageView check(Activity picker, String text) {
        return ((ViewGroup) shown(picker.getWindow().getDecorView(), text).getParent())
                .findViewById(R.id.anyshare_content_file_list_item_check);
    }

    /** Taps the picker's tab with that title. */
    static void tab(Activity picker, int title) {
        Harness.tap((android.view.View) shown(picker.getWindow().getDecorView(), picker.getString(title)).getParent());
    }

    static Sender received(Peer peer) throws Exception {
        return ProtoParser.parseInto(new Sender(), peer.awaitPush(6000).payload);
    }

    @Test
    public void whatIsCheckedInEachPickerArrivesWhole() throws Exception {
        MediaStoreHost.install();
        MainActivity main = Harness.signIn("5551610");
        Peer peer = Harness.peer("5551611");
        Activity chat = openChat(main, peer);
        Map<String, File> picked = new java.util.LinkedHashMap<>();
        picked.put("IMG_0412.jpg", MediaStoreHost.photo);
        picked.put("VID_0413.mp4", MediaStoreHost.video);
        picked.put("Morning Tide.wav", MediaStoreHost.song);
        int[] buttons = {R.id.indicator_photo, R.id.indicator_video, R.id.indicator_music};
        int[] types = {2, 4, 3};
        Map<String, DownloadTask> got = new java.util.HashMap<>();
        int i = 0;
        for (String name : picked.keySet()) {
            Harness.tap(chat.findViewById(buttons[i]));
            Activity picker = Harness.next();
            tapRow(picker, name);
            Harness.picture(picker, "share-picker-" + i);
            Harness.tap(picker.findViewById(R.id.btn_next));
            Sender message = received(peer);
            assertEquals(types[i++], message.type);
            got.put(message.file.fileName, message.file);
        }

        // The file page: into Documents, the pdf and the folder beside it checked.
        Harness.tap(chat.findViewById(R.id.indicator_file));
        Activity picker = Harness.next();
        Harness.picture(picker, "share-picker-files");
        tapRow(picker, "Documents");
        tapRow(picker, "invoice.pdf");
        Harness.tap(check(picker, "trip"));
        Harness.picture(picker, "share-picker-folder");
        // The selection window, opened on the music tab, lists the checked; a tap on its list keeps
        // them, its Clear clears them on every tab.
        tab(picker, R.string.common_content_musics);
        android.view.View selected = picker.findViewById(R.id.btn_giftbox);
        Harness.tap(selected);
        List<android.view.View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        android.view.View box = windows.get(windows.size() - 1);
        Harness.picture(box, "share-picker-selection");
        assertTrue(shown(box, "invoice.pdf") != null && shown(box, "trip") != null);
        SnapJobTest.fingerTap(box.findViewById(R.id.gift_list));
        assertEquals(picker.getString(R.string.share_content_selected_button_caps, 2), Harness.text(selected));
        Harness.tap(box.findViewById(R.id.gift_clear));
        assertEquals(picker.getString(R.string.share_content_selected_button_caps, 0), Harness.text(selected));
        // Back to the files by the apps: the folder shows unchecked, and what is checked again is counted.
        tab(picker, R.string.common_content_apps);
        tab(picker, R.string.common_content_files);
        Harness.picture(picker, "share-picker-cleared");
        assertEquals(picker.getDrawable(R.drawable.common_check_off).getConstantState(),
                check(picker, "trip").getDrawable().getConstantState());
        tapRow(picker, "invoice.pdf");
        Harness.tap(check(picker, "trip"));
        assertEquals(picker.getString(R.string.share_content_selected_button_caps, 2), Harness.text(selected));
        Harness.tap(picker.findViewById(R.id.btn_next));
        Sender first = received(peer);
        Sender second = received(peer);
        Sender folderMessage = first.type == 6 ? first : second;
        Sender fileMessage = first.type == 6 ? second : first;
        assertEquals(5, fileMessage.type);
        assertTrue(fileMessage.file.streamUrl.endsWith("/stream/" + fileMessage.file.md5 + "/" + fileMessage.file.length));
        got.put(fileMessage.file.fileName, fileMessage.file);
        picked.put("invoice.pdf", MediaStoreHost.pdf);
        for (DownloadTask item : folderMessage.folder.items) {
            got.put(item.fileName, item);
        }
        picked.put("plan.txt", new File(MediaStoreHost.folder, "plan.txt"));
        picked.put("tickets.bin", new File(MediaStoreHost.folder, "tickets.bin"));
        // The app page lists the phone's apps; the app checked goes as its package file.
        Harness.tap(chat.findViewById(R.id.indicator_app));
        Activity apps = Harness.next();
        tapRow(apps, main.getString(R.string.app_name));
        Harness.picture(apps, "share-picker-apps");
        Harness.tap(apps.findViewById(R.id.btn_next));
        DownloadTask app = received(peer).file;
        got.put(app.fileName, app);
        picked.put(app.fileName, new File(main.getApplicationInfo().sourceDir));
        assertEquals(picked.keySet(), got.keySet());
        Harness.waitFor("the uploads", () -> Harness.server().files.files.values().stream()
                .filter(server.FilesArea.StoredFile::complete).count() == picked.size());
        for (String name : picked.keySet()) {
            assertArrayEquals(name, Files.readAllBytes(picked.get(name).toPath()), fetch(peer, got.get(name)));
        }

        peer.close();

        // Another app shares a file to BlizChat that is no longer on the phone: the share page
        // says the file can't be found and closes, and the app goes on.
        File gone = new File(Files.createTempDirectory("shared").toFile(), "gone.pdf");
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND)
                .setClassName(main, com.meldalia.imt.share.ShareActivity.class.getName())
                .setType("application/pdf")
                .putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(gone));
        Activity share = org.robolectric.Robolectric.buildActivity(com.meldalia.imt.share.ShareActivity.class, send)
                .setup().get();
        Harness.waitFor("the share page closed", share::isFinishing);
        Harness.idle();
        assertEquals(share.getString(R.string.share_content_failed_msg),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
