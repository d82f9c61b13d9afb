/*
 * Drives the receiving side of file sharing: the peer uses ShareJobsTest's helpers to upload
 * chunks to the server and then send file and folder messages, and the test taps the app's
 * bubbles, transfer centre, My downloads and file page through Harness. The steps depend on order:
 * each message is sent after its bytes are uploaded, and the film's second chunk is uploaded only
 * after the transfer centre shows the film held. inRow locates a view inside one list row by that
 * row's text, and landed reads the chat adapter's messages to compare the saved files with the
 * sent bytes.
 */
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
import app.share.DownloadTask;
import app.share.PayloadMessage;
import app.share.Sender;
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

/**
 * Files received in a chat: downloaded from the server with their progress in the transfer centre
 * (held while the sender's upload is unfinished), a folder's files landing, a file the sender never
 * uploaded shown as failed, My downloads, and a downloaded file opened through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareReceiveJobTest {

    /** The view with the id in the chat row that shows the text. */
    static android.view.View inRow(Activity chat, String text, int id) {
        // Looks for a shown text view reading the text anywhere in the window, then climbs its
        // parents to the RecyclerView's direct child, so the id is looked up only inside that one
        // row; with no such text view the result is null.
        android.view.View view = ShareJobsTest.shown(chat.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (android.view.View) view.getParent();
        }
        return view == null ? null : view.findViewById(id);
    }

    /**
     * A fixed seed gives the same bytes on every call, so downloaded content can be compared with
     * the array kept here; unlike ShareJobsTest.write, nothing goes to disk.
     */
    static byte[] bytes(int size, long seed) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    @Test
    public void filesReceivedInAChatDownloadWithTheirProgressInTheTransferCentre() throws Exception {
        MainActivity main = Harness.signIn("5551620");
        Peer peer = Harness.peer("5551621");
        Activity chat = ShareJobsTest.openChat(main, peer);
        long me = app.share.AccountManager.getInstance().getUid();
        // CUT + 4000 bytes with a cut size of CUT makes two chunks, 2097152 bytes and 4000 bytes;
        // only chunk 0 is uploaded now, so the download stops after its first chunk.
        byte[] movie = bytes(ShareJobsTest.CUT + 4000, 4);
        ShareJobsTest.upload(peer, movie, 0);
        ShareJobsTest.sendFile(peer, me, "harbour.mp4", movie);
        // Only the message is sent for these bytes and no chunk is uploaded, so their download is
        // expected to fail.
        byte[] never = bytes(3000, 5);
        ShareJobsTest.sendFile(peer, me, "never.pdf", never);
        byte[][] parts = {bytes(5000, 6), bytes(7000, 7)};
        // A type 6 message carries a folder; each part is 5000 or 7000 bytes, below CUT, so
        // uploading chunk 0 uploads the whole part.
        Sender folder = new Sender();
        folder.type = 6;
        folder.sessionId = me;
        folder.folder = new app.share.FolderPayload();
        folder.folder.name = "crossing";
        folder.folder.type = 5;
        folder.folder.items = new DownloadTask[2];
        for (int i = 0; i < 2; i++) {
            ShareJobsTest.upload(peer, parts[i], 0);
            folder.folder.items[i] = new DownloadTask();
            folder.folder.items[i].md5 = ShareJobsTest.md5(parts[i]);
            folder.folder.items[i].fileName = "leg" + i + ".bin";
            folder.folder.items[i].length = parts[i].length;
            folder.folder.items[i].fileSize = parts[i].length;
        }
        PayloadMessage payload = new PayloadMessage();
        payload.payload = folder;
        // Sent through request 1100, the same way sendFile posts a single file.
        assertEquals(200, peer.call(1100, payload).statusCode);

        // All three bubbles need a status view before any of them can be tapped.
        Harness.waitFor("the bubbles", () -> inRow(chat, "crossing", R.id.trans_status) != null
                && inRow(chat, "never.pdf", R.id.trans_status) != null && inRow(chat, "harbour.mp4", R.id.trans_status) != null);
        Harness.picture(chat, "share-received");
        // The film's page offers no OPEN before the film is downloaded.
        Harness.tap(inRow(chat, "harbour.mp4", R.id.msg_view));
        Activity page = Harness.next();
        // The film is not downloaded yet, so its page must hide the open button.
        assertTrue(!page.findViewById(R.id.open_btn).isShown());
        page.finish();
        // never.pdf's download starts before the transfer centre opens; the film and the folder
        // are tapped after it is open, which is what tests rows added to an open list.
        Harness.tap(inRow(chat, "never.pdf", R.id.trans_status));
        Harness.tap(main.findViewById(R.id.transfer));
        Activity transfers = Harness.next();
        RecyclerView rows = transfers.findViewById(R.id.downloaded_list);
        // Two more downloads start while the transfer centre is open: they go in above its footer row.
        Harness.tap(inRow(chat, "harbour.mp4", R.id.trans_status));
        Harness.tap(inRow(chat, "crossing", R.id.trans_status));
        // The last child having no subtitle shows the footer row stayed at the bottom, below the
        // new film row.
        Harness.waitFor("the film's row above the footer", () -> inRow(transfers, "harbour.mp4", R.id.subtitle) != null
                && rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.subtitle) == null);
        // The film's first chunk comes down; the second is not on the server yet, so it is held.
        Harness.waitFor("the film's row at half way", () -> {
            android.view.View bar = inRow(transfers, "harbour.mp4", R.id.progressbar);
            return bar != null && bar.isShown() && ((android.widget.ProgressBar) bar).getProgress() > 0;
        });
        Harness.waitFor("the never uploaded file failed", () -> Harness.text(inRow(transfers, "never.pdf", R.id.subtitle)).contains("Failed"));
        Harness.picture(transfers, "share-transferring");

        // Chunk 1 is the last 4000 bytes from offset CUT; its arrival lets the held download
        // finish.
        ShareJobsTest.upload(peer, movie, 1);
        // The folder's parts are passed in item order, matching landed's index-by-index check.
        Harness.waitFor("the film and the folder's files landed", () -> landed(chat, "harbour.mp4", movie) && landed(chat, "crossing", parts));
        Harness.picture(transfers, "share-transferred");
        transfers.finish();

        // My downloads lists the film.
        Harness.tap(((android.view.ViewGroup) main.findViewById(R.id.main_pager_indicator)).getChildAt(3));
        Harness.tap(main.findViewById(R.id.download_center));
        Activity downloads = Harness.next();
        Harness.waitFor("the film in My downloads", () -> ShareJobsTest.shown(downloads.getWindow().getDecorView(), "harbour.mp4") != null);
        Harness.picture(downloads, "share-my-downloads");
        assertTrue(Harness.text(inRow(downloads, "harbour.mp4", R.id.subtitle)).endsWith("Downloaded"));

        // The film opens from its bubble's page, through the app's FileProvider.
        Harness.tap(inRow(chat, "harbour.mp4", R.id.msg_view));
        Activity detail = Harness.next();
        Harness.picture(detail, "share-file-detail");
        Harness.tap(detail.findViewById(R.id.open_btn));
        // The open button should start an ACTION_VIEW with a content URI; reading it back through
        // the resolver checks the provider serves exactly the film's bytes.
        android.content.Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(movie, server.Server.read(in));
        }

        // A second film held half way and the failed file (still queued), deleted from their rows' menus in the
        // transfer centre: the download's progress notification goes.
        byte[] held = bytes(ShareJobsTest.CUT + 4000, 8);
        // Same size as the first film with only chunk 0 uploaded, so this download also stays half
        // done.
        ShareJobsTest.upload(peer, held, 0);
        ShareJobsTest.sendFile(peer, me, "lighthouse.mp4", held);
        Harness.waitFor("the second film's bubble", () -> inRow(chat, "lighthouse.mp4", R.id.trans_status) != null);
        Harness.tap(inRow(chat, "lighthouse.mp4", R.id.trans_status));
        Harness.tap(main.findViewById(R.id.transfer));
        Activity centre = Harness.next();
        android.app.NotificationManager notifications = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The wait needs both the centre's row and a notification under id 264, the id whose
        // removal is checked after the deletes.
        Harness.waitFor("the second film's row and progress notification", () -> inRow(centre, "lighthouse.mp4", R.id.subtitle) != null
                && shadowOf(notifications).getNotification(264) != null);
        RecyclerView list = centre.findViewById(R.id.downloaded_list);
        for (String name : new String[] {"never.pdf", "lighthouse.mp4"}) {
            // A long click on the row's item view opens its menu; idle lets the popup appear
            // before tapPopup chooses delete.
            assertTrue(list.findContainingItemView(inRow(centre, name, R.id.subtitle)).performLongClick());
            Harness.idle();
            ChatJobsTest.tapPopup(R.id.popup_delete);
        }
        Harness.waitFor("the progress notification gone", () -> shadowOf(notifications).getNotification(264) == null);

        // A download started while My downloads is open shows its progress row at the top of the list.
        byte[] third = bytes(ShareJobsTest.CUT + 4000, 9);
        ShareJobsTest.upload(peer, third, 0);
        ShareJobsTest.sendFile(peer, me, "pier.mp4", third);
        Harness.waitFor("the third film's bubble", () -> inRow(chat, "pier.mp4", R.id.trans_status) != null);
        Harness.tap(inRow(chat, "pier.mp4", R.id.trans_status));
        // The My downloads activity opened earlier was never finished, so a download started now
        // should appear in its list.
        RecyclerView mine = downloads.findViewById(R.id.downloaded_list);
        Harness.waitFor("the third film's row in My downloads", () -> inRow(downloads, "pier.mp4", R.id.subtitle) != null);
        // Adapter position 0 means the new progress row was inserted at the top rather than
        // appended.
        assertEquals(0, mine.getChildAdapterPosition(mine.findContainingItemView(inRow(downloads, "pier.mp4", R.id.subtitle))));
        // Closing the peer ends its connection once the test is done.
        peer.close();
    }

    /** Whether the chat's received message's file (a folder's files, in order) holds the bytes where the app put it. */
    static boolean landed(Activity chat, String name, byte[]... files) throws Exception {
        for (Object item : ((app.share.ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_view)).getAdapter()).getItems()) {
            app.share.ChatMessage message = (app.share.ChatMessage) item;
            if (name.equals(message.getType() == 6 ? message.getFolderInfo().getName()
                    : message.getFileInfo() == null ? null : message.getFileInfo().getTitle())) {
                for (int i = 0; i < files.length; i++) {
                    File file = new File(message.getFileAt(i).getPath());
                    if (!file.isFile() || !Arrays.equals(files[i], Files.readAllBytes(file.toPath()))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
