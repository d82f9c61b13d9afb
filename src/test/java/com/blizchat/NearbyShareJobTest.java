package com.blizchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.anyshare.service.ShareService;
import com.meldalia.imt.share.ShareActivity;
import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.share.DeviceManager;
import app.share.FileUtils;
import app.share.ScanResult2;
import app.share.SizeFormatter;
import peerphone.PeerPhone;

/**
 * Phone to phone, from the chat list's Send and Receive (a tablet's share header): Receive fetches
 * what the other phone offers, Send offers the picked file and folder to it. The other phone is
 * the stand-in in stubs/peerphone on a loopback address; its share server, as the app's, serves
 * only a peer it offered to, named in the request. Its first fetch of what is sent is dropped half
 * way: that row and the dialog offer RETRY, and the retry lands the file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw600dp")
public class NearbyShareJobTest {

    @Test
    public void receiveFromAndSendToThePhoneNearby() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: ShareService's binder for its intent, as Android binds it.
        Intent bind = new Intent().setClassName(app.getPackageName(), ShareService.class.getName());
        ShareService service = Robolectric.buildService(ShareService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ShareService.class), service.onBind(bind));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        File peerShared = Files.createTempDirectory("peer-shared").toFile();
        File peerReceived = Files.createTempDirectory("peer-received").toFile();
        byte[] offered = "a note on the other phone\n".getBytes("UTF-8");
        Files.write(new File(peerShared, "peer-note.txt").toPath(), offered);
        File deeper = ShareJobsTest.write(new File(peerShared, "trip"), "map.bin", 4000, 4);
        PeerPhone phone = new PeerPhone(peerShared, peerReceived);
        // The camera's part: the code the other phone shows, read by the scan page (QRScanPage2) as it adds it.
        DeviceManager.addDevice(new ScanResult2(phone.getCode()).getDevice());

        MainActivity main = Harness.signIn("5551650");
        Harness.tap(((ViewGroup) main.findViewById(R.id.main_pager_indicator)).getChildAt(0));
        assertEquals("Send", Harness.text(main.findViewById(R.id.send)));
        assertEquals("Receive", Harness.text(main.findViewById(R.id.receive)));
        Harness.picture(main, "nearby-chat-list");

        Harness.tap(main.findViewById(R.id.receive));
        ActivityController<ShareActivity> receiving = open(app);
        Activity receive = receiving.get();
        File got = new File(FileUtils.getMediaDir(app), "peer-note.txt");
        Harness.waitFor("the other phone's file", () -> got.isFile() && got.length() == offered.length);
        assertArrayEquals(offered, Files.readAllBytes(got.toPath()));
        File gotDeeper = new File(FileUtils.getMediaDir(app), "trip/map.bin");
        Harness.waitFor("the other phone's sub-folder", () -> gotDeeper.length() == deeper.length());
        assertArrayEquals(Files.readAllBytes(deeper.toPath()), Files.readAllBytes(gotDeeper.toPath()));
        RecyclerView received = receive.findViewById(R.id.listview);
        Harness.waitFor("the received row", () -> ChatJobsTest.find(received, "peer-note.txt") != null);
        // The row names its sender, the other phone; the header words the state.
        assertEquals(phone.name, Harness.text(row(received, "peer-note.txt").findViewById(R.id.session_user_info)));
        // The session's peer list above the rows names it too, known from its offer.
        Harness.waitFor("the phone in the peer list", () -> ShareJobsTest.shown(receive.findViewById(R.id.user), phone.name) != null);
        Harness.waitFor("the receive finished", () -> "Finished".equals(state(receive)));
        Harness.picture(receive, "nearby-receive");
        // Receive tapped again while the first is open: the share service is bound already.
        Harness.tap(main.findViewById(R.id.receive));
        ActivityController<ShareActivity> receivingAgain = open(app);
        Activity again = receivingAgain.get();
        RecyclerView receivedAgain = again.findViewById(R.id.listview);
        Harness.waitFor("the row received again", () -> ChatJobsTest.find(receivedAgain, "peer-note.txt") != null);
        // Closed as Android ends a finished activity, so that their pages let go of the transfers.
        again.finish();
        receive.finish();
        receivingAgain.pause().stop().destroy();
        receiving.pause().stop().destroy();
        Harness.idle();

        File storage = new File(MediaStoreHost.install(), "Download");
        int size = 6000000;
        File file = ShareJobsTest.write(storage, "report.bin", size, 1);
        File folder = new File(storage, "album");
        ShareJobsTest.write(folder, "a.bin", 5000, 2);
        ShareJobsTest.write(new File(folder, "deeper"), "b.bin", 7000, 3);
        MediaStoreHost.hold(file);
        MediaStoreHost.hold(folder);
        Harness.tap(main.findViewById(R.id.send));
        ActivityController<ShareActivity> sending = open(app);
        ShareActivity send = sending.get();
        // The file page (its tab), into Download: the file's row and the folder's check box, then SEND.
        Harness.waitFor("the pages' tabs", () -> ShareJobsTest.shown(send.getWindow().getDecorView(),
                send.getString(R.string.common_content_files)) != null);
        Harness.tap((View) ShareJobsTest.shown(send.getWindow().getDecorView(),
                send.getString(R.string.common_content_files)).getParent());
        Harness.picture(send, "nearby-send-files");
        ShareJobsTest.tapRow(send, "Download");
        ShareJobsTest.tapRow(send, "report.bin");
        View album = ShareJobsTest.shown(send.getWindow().getDecorView(), "album");
        Harness.tap(((ViewGroup) album.getParent()).findViewById(R.id.anyshare_content_file_list_item_check));
        View next = send.findViewById(R.id.button_right);
        assertEquals("SEND", Harness.text(next));
        Harness.picture(send, "nearby-send-picked");
        phone.dropNextFetch();
        Harness.tap(next);
        for (String name : new String[] {"album/a.bin", "album/deeper/b.bin"}) {
            landed(new File(storage, name), new File(peerReceived, name));
        }
        RecyclerView rows = send.findViewById(R.id.listview);
        // report.bin was dropped half way: its row reads what was sent of it, names the user and
        // offers RETRY, as the dialog does; no upgrade is asked of a phone whose version is unknown.
        Harness.waitFor("the cut row's RETRY", () -> row(rows, "report.bin") != null
                && row(rows, "report.bin").findViewById(R.id.child_item_error).isShown()
                && row(rows, "report.bin").findViewById(R.id.session_operate_btn).isShown());
        View cut = row(rows, "report.bin");
        String cutSize = Harness.text(cut.findViewById(R.id.child_item_size));
        assertTrue(cutSize, cutSize.endsWith("/" + SizeFormatter.format(size)) && !cutSize.startsWith("0B"));
        assertEquals("User 5551650", Harness.text(cut.findViewById(R.id.session_user_info)));
        Harness.waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShareJobsTest.shown(dialog, "Files not sent: 1. Try again?") != null);
        assertTrue(!reads(rows, "new version"));
        Harness.picture(send, "nearby-send-cut");
        Harness.picture(dialog, "nearby-send-retry");
        Harness.tap(ShareJobsTest.shown(dialog, "RETRY"));
        landed(file, new File(peerReceived, "report.bin"));
        finished(rows, "report.bin", size);
        Harness.waitFor("the send finished", () -> "Finished".equals(state(send)));
        Harness.picture(send, "nearby-send-finished");
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        finished(rows, "album/deeper/b.bin", 7000);
        // A phone met by its hotspot's code and only sent to: the session's peer row names it.
        PeerPhone hotspot = new PeerPhone(peerShared, Files.createTempDirectory("hotspot-received").toFile());
        DeviceManager.addDevice(new ScanResult2("http://qr.example/?t=1&d=1&sid=Hotspot%20phone&ip="
                + hotspot.getHost() + "&pi=" + hotspot.getPort()).getDevice());
        send.onBackPressed();
        Harness.idle();
        ShareJobsTest.tapRow(send, "harbour.png");
        Harness.tap(send.findViewById(R.id.button_right));
        Harness.idle();
        assertTrue(ShareJobsTest.shown(send.getWindow().getDecorView(), "Hotspot phone") != null);
        Harness.picture(send, "nearby-send-only");
        // Back to the picker, Back again out of Send to the chat list.
        send.onBackPressed();
        Harness.idle();
        send.onBackPressed();
        assertTrue(send.isFinishing());
        sending.pause().stop().destroy();
        Harness.idle();
        assertTrue(main.findViewById(R.id.send).isShown());
        Harness.picture(main, "nearby-back-to-chats");
        phone.close();
        hotspot.close();
    }

    /** The sent row shows the whole size and no cancel button. */
    private static void finished(RecyclerView rows, String name, long size) {
        Harness.waitFor(name + " sent", () -> {
            View row = row(rows, name);
            return row != null && SizeFormatter.format(size).equals(Harness.text(row.findViewById(R.id.child_item_size)))
                    && !row.findViewById(R.id.session_operate_btn).isShown();
        });
    }

    /**
     * The share page the app started, built here, not by Harness.next(), so that it can be ended as
     * Android ends a finished activity.
     */
    private static ActivityController<ShareActivity> open(Application app) {
        ActivityController<ShareActivity> page =
                Robolectric.buildActivity(ShareActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Harness.idle();
        return page;
    }

    /** The row of the list that shows the name, or null. */
    private static View row(RecyclerView rows, String name) {
        View row = ChatJobsTest.find(rows, name);
        while (row != null && row.getParent() != rows) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Whether a view under root shows text that holds the words. */
    private static boolean reads(View root, String words) {
        if (Harness.text(root).contains(words)) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (reads(((ViewGroup) root).getChildAt(i), words)) {
                return true;
            }
        }
        return false;
    }

    /** The file sent is on the other phone, byte for byte. */
    private static void landed(File sent, File arrived) throws Exception {
        Harness.waitFor(sent.getName() + " on the other phone", () -> arrived.length() == sent.length());
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(arrived.toPath()));
    }

    /** The state word of the transfer page's header. */
    private static String state(Activity page) {
        ViewGroup header = page.findViewById(R.id.header);
        return Harness.text(header.getChildAt(2));
    }
}
