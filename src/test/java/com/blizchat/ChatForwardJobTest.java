/*
 * Runs forwarding from the app's start, with Ann and Ben as the user's friends. First it opens
 * ShareActivity with a text from another app. It grants the contacts permission by hand and waits
 * for the matched address-book contact at the end of the picker. It then checks that a search
 * lists Ann's chat exactly once. Back in the main activity, it long-presses Ann's message, picks
 * Ben in the forward picker and sends, and Ben must receive the text as a push. Last, it forwards
 * a file, where the SEND bar stays hidden and a finger tap on the share-link view opens
 * ShareLinkDialog.
 */
package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.share.ShareActivity;
import com.meldalia.imt.widget.searchview.CustomSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import app.share.AccountManager;
import app.share.ShareLinkDialog;

/**
 * Forward from the app's start: a friend's message is sent on, through the message menu and the forward
 * picker, to another friend, who gets it as a chat push.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatForwardJobTest {

    @Test
    public void forwardToAFriend() throws Exception {
        Peer ann = Harness.peer("5550341");
        Peer ben = Harness.peer("5550342");
        MainActivity main = ChatJobsTest.chatTab(ContactsJobsTest.signInWithFriends("5550340", ann, ben));
        ChatJobsTest.say(ann, AccountManager.getInstance().getUid(), "pass this on");
        RecyclerView list = main.findViewById(R.id.sessions_view);

        // The text shared from another app: its chat picker asks for the contacts and, once they are
        // allowed and matched (Cleo, on the app, comes last), a search there lists Ann's chat once.
        ChatJobsTest.row(main, list, R.id.msg_view, "pass this on");
        // Cleo's number gets an account on the server, so the address-book entry below can match a
        // user of the app.
        Harness.peer("5550343").close();
        // A one-row contacts cursor, served as the contacts provider, stands in for the phone's
        // address book.
        MatrixCursor book = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
        book.addRow(new Object[]{"Cleo", "5550343"});
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsJobsTest.AddressBook(book));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "from elsewhere")
                .setClassName(main.getPackageName(), ShareActivity.class.getName())).setup().get();
        RecyclerView chats = share.findViewById(R.id.sessions_recycler_view);
        ChatJobsTest.row(share, chats, R.id.description, "Peer 5550341");
        // Robolectric only records a permission request, so the test grants the permission in the
        // shadow application and delivers the result to the activity itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(share).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        share.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Harness.waitFor("Cleo at the end of the picker", () -> {
            // The list only has child views for the rows on screen, so each poll scrolls to the
            // last item before looking for Cleo.
            chats.scrollToPosition(chats.getAdapter().getItemCount() - 1);
            return ContactsJobsTest.shows(chats, "Peer 5550343");
        });
        ContactsJobsTest.find(share.getWindow().getDecorView(), CustomSearchView.class).getEditText().setText("5550341");
        Harness.waitFor("Ann's chat alone", () -> !ContactsJobsTest.shows(chats, "Peer 5550342")
                && ContactsJobsTest.shows(chats, "Peer 5550341"));
        Harness.picture(share, "chat-share-search");
        // This counts the visible rows that show Ann's chat, so a duplicate row would fail the
        // assertion below.
        int shown = 0;
        for (int i = 0; i < chats.getChildCount(); i++) {
            shown += ContactsJobsTest.shows((ViewGroup) chats.getChildAt(i), "Peer 5550341") ? 1 : 0;
        }
        assertEquals("Ann's chat, listed once", 1, shown);
        // The share activity is finished so that later calls to Harness.next return the activities
        // opened from the chat.
        share.finish();

        // The tap on the session row for Ann's message opens her chat.
        Harness.tap(ChatJobsTest.row(main, list, R.id.msg_view, "pass this on").findViewById(R.id.item_container));

        Activity chat = Harness.next();
        RecyclerView messages = chat.findViewById(R.id.chat_view);
        // A long press on the message bubble brings up the message menu, whose send-to-friend item
        // opens the forward picker.
        assertTrue(ChatJobsTest.row(chat, messages, R.id.msg_content, "pass this on").findViewById(R.id.msg_view)
                .performLongClick());
        ChatJobsTest.tapPopup(R.id.send_to_friend);

        Activity forward = Harness.next();
        RecyclerView targets = forward.findViewById(R.id.sessions_recycler_view);
        Harness.tap(ChatJobsTest.row(forward, targets, R.id.description, "Peer 5550342"));
        Harness.picture(forward, "chat-forward");
        Harness.tap(forward.findViewById(R.id.send));
        assertEquals("pass this on", ChatJobsTest.heard(ben, 6000));
        // A successful send both delivers the text to Ben and closes the picker.
        assertTrue(forward.isFinishing());

        // A file to forward: before anyone is chosen no SEND bar covers SHARE LINK, which takes a finger's tap.
        byte[] minutes = new byte[3000];
        // The file is uploaded from Ann's side before it is sent, so the chat can show it by name.
        ShareJobsTest.upload(ann, minutes, 0);
        ShareJobsTest.sendFile(ann, AccountManager.getInstance().getUid(), "minutes.pdf", minutes);
        assertTrue(ChatJobsTest.row(chat, messages, R.id.file_name, "minutes.pdf").findViewById(R.id.msg_view)
                .performLongClick());
        ChatJobsTest.tapPopup(R.id.send_to_friend);
        Activity forwardFile = Harness.next();
        // With no target chosen, the SEND bar is not shown, so it cannot cover the share-link
        // view.
        assertTrue(!forwardFile.findViewById(R.id.send).isShown());
        // The view is hit with a finger tap rather than performClick, so the test also checks that
        // it is reachable by touch.
        SnapJobTest.fingerTap(forwardFile.findViewById(R.id.social_networks));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareLinkDialog && ShadowDialog.getLatestDialog().isShowing());
        Harness.picture(forwardFile, "chat-forward-share-link");
        ann.close();
        ben.close();
    }
}
