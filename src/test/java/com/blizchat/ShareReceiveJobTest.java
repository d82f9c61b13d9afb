package com.blizchat;

import static org.junit.Assert.assertArrayEquals;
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
import app.share.FileEventCenter;
import app.share.FileQueries;
import app.share.HttpResponse;
import app.share.MarkFileBytesRequest;
import app.share.MediaItem2;
import app.share.MediaType;
import app.share.ParsedResult;
import app.share.ProtoParser;
import app.share.RequestKey;
import app.share.TransTaskManager;
import app.share.SendFileRequest;
import app.share.SetFileStateRequest;
import app.share.UploadResponse;

/** A file received in a chat: downloaded from the server, held while the sender's upload is unfinished. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareReceiveJobTest {

    @Test
    public void aFileReceivedInAChatDownloadsWithItsProgressInTheTransferCentre() throws Exception {
        MainActivity main = Harness.signIn("5551620");
        Peer peer = Harness.peer("5551621");
        Activity chat = ShareJobsTest.openChat(main, peer);
        byte[] bytes = new byte[ShareJobsTest.CUT + 4000];
        new Random(4).nextBytes(bytes);
        ShareJobsTest.upload(peer, bytes, 0);
        ShareJobsTest.sendFile(peer, app.share.AccountManager.getInstance().getUid(), "movie.bin", bytes);

        RecyclerView messages = chat.findViewById(R.id.chat_view);
        Harness.waitFor("the file's bubble", () -> ShareJobsTest.find(messages, R.id.trans_status) != null);
        Harness.picture(chat, "share-received");
        Harness.tap(ShareJobsTest.find(messages, R.id.trans_status));
        // The first chunk comes down; the second is not on the server yet, so the task is held.
        Harness.tap(main.findViewById(R.id.transfer));
        Activity transfers = Harness.next();
        RecyclerView rows = transfers.findViewById(R.id.downloaded_list);
        Harness.waitFor("the download's row at half way", () -> {
            android.view.View bar = ShareJobsTest.find(rows, R.id.progressbar);
            return bar != null && ((android.widget.ProgressBar) bar).getProgress() > 0;
        });
        Harness.picture(transfers, "share-transferring");
        app.share.ChatMessage task = TransTaskManager.getInstance().getAllTasks().values().iterator().next();
        File target = new File(task.getFileInfo().getPath());

        ShareJobsTest.upload(peer, bytes, 1);
        Harness.waitFor("the whole file", () -> target.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        Harness.waitFor("the row gone when done", () -> ShareJobsTest.find(rows, R.id.progressbar) == null);

        // The downloaded file opens from its bubble in the chat (its detail and player page).
        transfers.finish();
        Harness.tap(ShareJobsTest.find(messages, R.id.msg_view));
        Activity detail = Harness.next();
        Harness.picture(detail, "share-file-detail");
        peer.close();
    }

}
