package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
        Harness.tap(ChatJobsTest.row(main, list, R.id.msg_view, "pass this on").findViewById(R.id.item_container));

        Activity chat = Harness.next();
        RecyclerView messages = chat.findViewById(R.id.chat_view);
        assertTrue(ChatJobsTest.row(chat, messages, R.id.msg_content, "pass this on").findViewById(R.id.msg_view)
                .performLongClick());
        ChatJobsTest.tapPopup(R.id.send_to_friend);

        Activity forward = Harness.next();
        RecyclerView targets = forward.findViewById(R.id.sessions_recycler_view);
        Harness.tap(ChatJobsTest.row(forward, targets, R.id.description, "Peer 5550342"));
        Harness.picture(forward, "chat-forward");
        Harness.tap(forward.findViewById(R.id.send));
        assertEquals("pass this on", ChatJobsTest.heard(ben, 6000));
        assertTrue(forward.isFinishing());

        // A file to forward: before anyone is chosen no SEND bar covers SHARE LINK, which takes a finger's tap.
        byte[] minutes = new byte[3000];
        ShareJobsTest.upload(ann, minutes, 0);
        ShareJobsTest.sendFile(ann, AccountManager.getInstance().getUid(), "minutes.pdf", minutes);
        assertTrue(ChatJobsTest.row(chat, messages, R.id.file_name, "minutes.pdf").findViewById(R.id.msg_view)
                .performLongClick());
        ChatJobsTest.tapPopup(R.id.send_to_friend);
        Activity forwardFile = Harness.next();
        assertTrue(!forwardFile.findViewById(R.id.send).isShown());
        SnapJobTest.fingerTap(forwardFile.findViewById(R.id.social_networks));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareLinkDialog && ShadowDialog.getLatestDialog().isShowing());
        Harness.picture(forwardFile, "chat-forward-share-link");
        ann.close();
        ben.close();
    }
}
