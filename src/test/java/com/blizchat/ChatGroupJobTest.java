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
import org.robolectric.annotation.GraphicsMode;

import app.share.AccountManager;
import app.share.CreateGroupResponse;
import app.share.HttpResponse;
import app.share.ProtoParser;
import app.share.RemoveItemsRequest;

/**
 * A group chat from the app's start: a peer makes a group with the user and a third member; each
 * member's message reaches the others and shows in the user's sessions list and chat; the user
 * mentions a member picked from the group.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatGroupJobTest {

    @Test
    public void groupChat() {
        // The owner is the user's friend, and the third lets anyone add him (groupPrivacy 2) as his
        // settings page sets it: both may be put in the owner's group.
        Peer owner = Harness.peer("5550322");
        MainActivity main = ChatJobsTest.chatTab(ContactsJobsTest.signInWithFriends("5550321", owner));
        long me = AccountManager.getInstance().getUid();
        Peer third = Harness.peer("5550323");
        app.share.SetModeRequest anyone = new app.share.SetModeRequest();
        anyone.mode = 2;
        assertEquals(200, third.call(2107, anyone).statusCode);
        RemoveItemsRequest create = new RemoveItemsRequest();
        create.itemIds = new long[]{me, third.uid};
        HttpResponse created = owner.call(2300, create);
        assertEquals(200, created.statusCode);
        long group = ProtoParser.parseInto(new CreateGroupResponse(), created.body).groupId;
        RecyclerView list = main.findViewById(R.id.sessions_view);
        Harness.waitFor("the new group's row", () -> ContactsJobsTest.shows(list, "Peer 5550323"));
        // the invite line is the group's first unread message

        ChatJobsTest.say(owner, group, "hello group");
        assertEquals("hello group", ChatJobsTest.heard(third, 6001));
        android.view.View row = ChatJobsTest.row(main, list, R.id.msg_view, "hello group");
        assertEquals("2", Harness.text(row.findViewById(R.id.unread_num)));
        Harness.picture(main, "chat-group-session");
        Harness.tap(row.findViewById(R.id.item_container));

        Activity chat = Harness.next();
        RecyclerView messages = chat.findViewById(R.id.chat_view);
        ChatJobsTest.row(chat, messages, R.id.msg_content, "hello group");
        // A message to the open chat adds nothing to its row's unread count.
        ChatJobsTest.say(owner, group, "all here?");
        assertEquals("all here?", ChatJobsTest.heard(third, 6001));
        ChatJobsTest.row(chat, messages, R.id.msg_content, "all here?");
        assertEquals("2", Harness.text(ChatJobsTest.row(main, list, R.id.msg_view, "all here?")
                .findViewById(R.id.unread_num)));
        EditText input = chat.findViewById(R.id.text_input_edittext);
        input.setText("hi all");
        Harness.tap(chat.findViewById(R.id.btn_send));
        assertEquals("hi all", ChatJobsTest.heard(owner, 6001));
        assertEquals("hi all", ChatJobsTest.heard(third, 6001));
        ChatJobsTest.row(chat, messages, R.id.msg_content, "hi all");
        Harness.picture(chat, "chat-group");

        input.getText().append("@");
        Activity picker = Harness.next();
        RecyclerView members = picker.findViewById(R.id.contacts_list);
        Harness.waitFor("the group's members to mention", () -> members.getAdapter().getItemCount() >= 3);
        Harness.picture(picker, "chat-group-mention");
        for (int i = 0; i < members.getChildCount(); i++) {
            if (ChatJobsTest.find(members.getChildAt(i), "Peer 5550323") != null) {
                Harness.tap(members.getChildAt(i));
            }
        }
        Harness.tap(picker.findViewById(R.id.chat));
        org.robolectric.Shadows.shadowOf(chat).receiveResult(picker.getIntent(),
                org.robolectric.Shadows.shadowOf(picker).getResultCode(), org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        Harness.idle();
        assertTrue(input.getText().toString().startsWith("@Peer 5550323"));
        Harness.tap(chat.findViewById(R.id.btn_send));
        // The trailing mention goes out as the app encodes a mention: a link to the member.
        assertTrue(ChatJobsTest.heard(third, 6001).endsWith("/u/" + third.uid + "'><u><font>@Peer 5550323 \b</font></u></a> \b"));
        owner.close();
        third.close();
    }
}
