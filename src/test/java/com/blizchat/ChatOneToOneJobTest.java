package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.share.AccountManager;

/**
 * A one-to-one chat from the app's start: a stranger's message is read, copied, answered and deleted; a file
 * is handed to the picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatOneToOneJobTest {

    @Test
    public void oneToOneChat() {
        MainActivity main = ChatJobsTest.chatTab(Harness.signIn("5550311"));
        Peer peer = Harness.peer("5550312");
        ChatJobsTest.say(peer, AccountManager.getInstance().getUid(), "hi, it is me");
        RecyclerView list = main.findViewById(R.id.sessions_view);
        Harness.tap(ChatJobsTest.row(main, list, R.id.user_name, main.getString(R.string.session_stranger_title))
                .findViewById(R.id.item_container));
        Activity strangers = Harness.next();
        RecyclerView strangerList = strangers.findViewById(R.id.sessions_view);
        Harness.tap(ChatJobsTest.row(strangers, strangerList, R.id.msg_view, "hi, it is me").findViewById(R.id.item_container));

        Activity chat = Harness.next();
        RecyclerView messages = chat.findViewById(R.id.chat_view);
        android.view.View received = ChatJobsTest.row(chat, messages, R.id.msg_content, "hi, it is me");
        assertTrue(received.findViewById(R.id.msg_view).performLongClick());
        ChatJobsTest.tapPopup(R.id.copy);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) chat.getSystemService(
                android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("hi, it is me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        EditText input = chat.findViewById(R.id.text_input_edittext);
        input.setText("hello back");
        Harness.idle();
        Harness.tap(chat.findViewById(R.id.btn_send));
        assertEquals("hello back", ChatJobsTest.heard(peer, 6000));
        ChatJobsTest.row(chat, messages, R.id.msg_content, "hello back");
        Harness.picture(chat, "chat-one-to-one");
        // The sent message is its session's last line too (here the stranger row's).
        ChatJobsTest.row(main, list, R.id.msg_view, "hello back");

        // Delete, confirmed in the bottom dialog, takes the message out of the chat.
        assertTrue(ChatJobsTest.row(chat, messages, R.id.msg_content, "hi, it is me").findViewById(R.id.msg_view)
                .performLongClick());
        ChatJobsTest.tapPopup(R.id.delete);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Harness.tap(ChatJobsTest.find(confirm.getWindow().getDecorView(), chat.getString(R.string.common_operate_ok_caps)));
        Harness.waitFor("the message gone", () -> ChatJobsTest.find(messages, "hi, it is me") == null);

        // A file goes to the picker, whose choice the transfer side sends.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                app.share.PermissionManager.STORAGE_PERMISSIONS);
        Harness.tap(chat.findViewById(R.id.indicator_file));
        assertEquals("com.meldalia.imt.content.ContentActivity", org.robolectric.Shadows.shadowOf(
                RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        peer.close();
    }
}
