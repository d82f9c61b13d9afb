package com.blizchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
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
        Sender hello = new Sender();
        hello.type = 1;
        hello.text = "hello";
        hello.sessionId = app.share.AccountManager.getInstance().getUid();
        PayloadMessage message = new PayloadMessage();
        message.payload = hello;
        assertEquals(200, peer.call(1100, message).statusCode);
        Harness.tap(((ViewGroup) main.findViewById(R.id.main_pager_indicator)).getChildAt(0));
        RecyclerView list = main.findViewById(R.id.sessions_view);
        Harness.waitFor("the peer's row", () -> list.getChildCount() > 0);
        // A stranger's row folds into the stranger list; the chat opens as a session row opens it.
        app.share.PageRouterHolder.getRouter().openUserPage(main, peer.uid);
        return Harness.next();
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

    @Test
    public void aFileAndAFolderSentFromAChatArriveWhole() throws Exception {
        MainActivity main = Harness.signIn("5551610");
        Peer peer = Harness.peer("5551611");
        Activity chat = openChat(main, peer);
        Harness.tap(chat.findViewById(R.id.indicator_file));
        Activity picker = Harness.next();
        Harness.picture(picker, "share-picker");

        File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File file = write(storage, "report.bin", 2 * 1024 * 1024 + 1000, 1);
        File folder = new File(storage, "album");
        List<MediaItem2> folderFiles = Arrays.asList(
                FileQueries.loadFileInfo(picker, write(folder, "a.bin", 5000, 2).getPath()),
                FileQueries.loadFileInfo(picker, write(folder, "b.bin", 7000, 3).getPath()));
        DataBundle data = new DataBundle();
        data.put("id", folder.getPath());
        data.put("name", folder.getName());
        data.put("file_path", folder.getPath());
        BaseItem picked = new BaseItem(MediaType.FILE, data);
        picked.setItems(new ArrayList<BaseItem>(), folderFiles);
        // What the picker's Next hands on for a picked file and a picked folder.
        List<ContentEntry> entries = new ArrayList<>();
        entries.add(FileQueries.loadFileInfo(picker, file.getPath()));
        entries.add(picked);
        FileEventCenter.getInstance().notifyListUpdate(entries);

        Sender fileMessage = Sender.class.cast(ProtoParser.parseInto(new Sender(), peer.awaitPush(6000).payload));
        Sender folderMessage = ProtoParser.parseInto(new Sender(), peer.awaitPush(6000).payload);
        if (fileMessage.type == 6) {
            Sender swap = fileMessage;
            fileMessage = folderMessage;
            folderMessage = swap;
        }
        assertEquals(6, folderMessage.type);
        assertTrue(fileMessage.file.streamUrl.endsWith("/stream/" + fileMessage.file.md5 + "/" + fileMessage.file.length));
        assertEquals(2, folderMessage.folder.items.length);
        Harness.waitFor("the uploads", () -> Harness.server().files.files.values().stream()
                .filter(server.FilesArea.StoredFile::complete).count() == 3);
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch(peer, fileMessage.file));
        Map<String, byte[]> sent = new java.util.HashMap<>();
        for (DownloadTask item : folderMessage.folder.items) {
            sent.put(item.fileName, fetch(peer, item));
        }
        assertArrayEquals(Files.readAllBytes(new File(folder, "a.bin").toPath()), sent.get("a.bin"));
        assertArrayEquals(Files.readAllBytes(new File(folder, "b.bin").toPath()), sent.get("b.bin"));

        peer.close();
    }
}
