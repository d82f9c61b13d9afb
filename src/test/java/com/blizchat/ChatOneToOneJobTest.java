package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.share.AccountManager;
import app.share.PayloadMessage;
import app.share.Sender;

/**
 * A one-to-one chat from the app's start: a stranger's message is read under the stranger's name,
 * copied, answered (the answer on the other side) and deleted; the chat's info blocks the stranger,
 * whose next message is refused. (Files go through the picker: ShareJobsTest.)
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
        // The stranger's row names the stranger (the profile the server gives), not a uid.
        Harness.tap(ChatJobsTest.row(strangers, strangerList, R.id.user_name, "Peer 5550312")
                .findViewById(R.id.item_container));

        Activity chat = Harness.next();
        View title = chat.findViewById(R.id.title_bar);
        Harness.waitFor("the stranger's name as the title", () -> ChatJobsTest.find(title, "Peer 5550312") != null);
        RecyclerView messages = chat.findViewById(R.id.chat_view);
        View received = ChatJobsTest.row(chat, messages, R.id.msg_content, "hi, it is me");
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
        View sent = ChatJobsTest.row(chat, messages, R.id.msg_content, "hello back");
        Harness.picture(chat, "chat-one-to-one");
        // The own message sits on the other side from the stranger's.
        assertTrue(sent.findViewById(R.id.msg_avatar).getLeft() > messages.getWidth() / 2);
        assertTrue(ChatJobsTest.row(chat, messages, R.id.msg_content, "hi, it is me")
                .findViewById(R.id.msg_avatar).getLeft() < messages.getWidth() / 2);
        // The sent message is its session's last line too (here the stranger row's).
        ChatJobsTest.row(main, list, R.id.msg_view, "hello back");
        // A text over the limit (5000 bytes) is refused with a toast and stays in the box.
        String story = String.join(" ", java.util.Collections.nCopies(1000, "words"));
        input.setText(story);
        Harness.idle();
        Harness.tap(chat.findViewById(R.id.btn_send));
        assertEquals(chat.getString(R.string.chat_over_max_count), ShadowToast.getTextOfLatestToast());
        assertTrue("the refused text stays in the box", story.contentEquals(input.getText()));
        input.setText("");

        // Delete asks its question above OK in the bottom dialog; OK takes the message out.
        assertTrue(ChatJobsTest.row(chat, messages, R.id.msg_content, "hi, it is me").findViewById(R.id.msg_view)
                .performLongClick());
        ChatJobsTest.tapPopup(R.id.delete);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Harness.picture(confirm, "chat-delete-confirm");
        View ok = ChatJobsTest.find(confirm, chat.getString(R.string.common_operate_ok_caps));
        int[] question = new int[2];
        int[] answer = new int[2];
        ChatJobsTest.find(confirm, chat.getString(R.string.chat_message_delete_confirm)).getLocationOnScreen(question);
        ok.getLocationOnScreen(answer);
        assertTrue(question[1] < answer[1]);
        Harness.tap(ok);
        Harness.waitFor("the message gone", () -> ChatJobsTest.find(messages, "hi, it is me") == null);

        // The chat's info blocks the stranger after a confirm; the stranger's next message is refused.
        View[] icon = new View[1];
        Harness.waitFor("the chat info icon", () -> (icon[0] = ChatGroupHistoryJobTest.lastIcon(title)) != null);
        Harness.tap(icon[0]);
        Activity info = Harness.next();
        Harness.picture(info, "chat-one-to-one-info");
        Harness.tap(info.findViewById(R.id.set_blacklist));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Harness.picture(dialog, "chat-block-confirm");
        assertTrue(ChatJobsTest.find(dialog, info.getString(R.string.dialog_black_list_friend_content)) != null);
        assertTrue(ChatJobsTest.find(dialog, info.getString(R.string.common_operate_cancel_caps)).getWidth() > 0);
        Harness.tap(dialog.findViewById(R.id.quit_ok));
        long me = AccountManager.getInstance().getUid();
        Harness.waitFor("the block", () -> Harness.server().log().contains("cmd 2008 from " + me + " -> 200"));
        Sender blocked = new Sender();
        blocked.type = 1;
        blocked.text = "let me in";
        blocked.sessionId = me;
        PayloadMessage message = new PayloadMessage();
        message.payload = blocked;
        assertEquals(404, peer.call(1100, message).statusCode);
        peer.close();
    }
}
