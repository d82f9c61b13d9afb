/*
 * Saves a file message from a chat into favourites. A stranger's chat is opened, and the peer
 * uploads and sends a 4000-byte file. The message's long-press menu then saves it, which is
 * confirmed by the server log, a toast and the file's name in the Me tab's favourites page.
 */
package com.blizchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;


/** Favourites job: a file received in a chat is saved from the message's menu (2200) and listed in Me's favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesChatMessageJobTest {

    @Test
    public void aChatMessageIsSavedFromItsMenu() throws Exception {
        MainActivity main = Harness.signIn("5553051");
        long uid = app.share.AccountManager.getInstance().getUid();
        Peer peer = Harness.peer("5553052");
        // Storage permissions are granted before the chat opens and the file arrives.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                app.share.PermissionManager.STORAGE_PERMISSIONS);
        Activity chat = ChatJobsTest.openStrangerChat(main, peer, "hello");
        byte[] bytes = new byte[4000];
        // The fixed seed 5 gives the same 4000 bytes on every run.
        new Random(5).nextBytes(bytes);
        // The bytes are uploaded before the file message is sent, so the message refers to content
        // the server already holds.
        ShareJobsTest.upload(peer, bytes, 0);
        ShareJobsTest.sendFile(peer, uid, "notes.bin", bytes);

        RecyclerView messages = chat.findViewById(R.id.chat_view);
        Harness.waitFor("the file's bubble", () -> ShareJobsTest.find(messages, R.id.trans_status) != null);
        android.view.View row = ShareJobsTest.find(messages, R.id.trans_status);
        // Climbs from the transfer-status view to the row that is a direct child of the message
        // list, where the long-press target msg_view is found.
        while (row.getParent() != messages) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(R.id.msg_view).performLongClick();
        Harness.idle();
        // The popup's favorites item must be visible before it is tapped, so the save entry is
        // offered for a file message.
        android.view.View item = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.favorites);
        assertEquals(android.view.View.VISIBLE, item.getVisibility());
        ChatJobsTest.tapPopup(R.id.favorites);
        // The save counts as done once the server logs code 2200 from this uid with status 200.
        Harness.waitFor("the message saved", () -> Harness.server().log().contains("cmd 2200 from " + uid + " -> 200"));
        Harness.waitFor("the saved toast", () -> main.getString(R.string.chat_menu_favorite_success)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // Me's favourites list the saved file.
        chat.finish();
        // Child 3 of the pager indicator is the Me tab; its page is found as the parent of
        // edit_user_info_view, where the favorite entry is tapped.
        Harness.tap(((android.view.ViewGroup) main.findViewById(R.id.main_pager_indicator)).getChildAt(3));
        android.view.View me = (android.view.View) FeedJobsTest.find(main.getWindow().getDecorView(), R.id.edit_user_info_view).getParent();
        Harness.tap(FeedJobsTest.find(me, R.id.favorite));
        Activity favorites = Harness.next();
        android.view.View root = favorites.getWindow().getDecorView();
        Harness.waitFor("the saved file", () -> ChatJobsTest.find(root, "notes.bin") != null);
        Harness.picture(favorites, "favorites-chat-file");
        peer.close();
    }
}
