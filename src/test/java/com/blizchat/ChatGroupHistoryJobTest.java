/*
 * Runs a group chat's info and history search from the app's start. The owner creates a group with
 * the user and a third peer, whose mode 2 allows that, and posts two messages containing "picnic".
 * The test opens the chat from the session row and finds the info icon with lastIcon. It checks
 * that the group info counts three members. Next, it searches "picnic" from the chat list and
 * opens the group's history result. There it checks both messages and the group name, and tapping
 * a message opens a chat whose session_id extra is the group.
 */
package com.blizchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.widget.searchview.CustomSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.share.AccountManager;
import app.share.CreateGroupResponse;
import app.share.ProtoParser;
import app.share.RemoveItemsRequest;

/**
 * A group chat's info and history from the app's start: the chat's title icon opens the group's info; a word
 * two members wrote finds the group's history through the chat list's search, and its list opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatGroupHistoryJobTest {

    @Test
    public void groupInfoAndHistorySearch() {
        // The owner is the user's friend, and the third lets anyone add him (groupPrivacy 2) as his
        // settings page sets it: both may be put in the owner's group.
        Peer owner = Harness.peer("5550352");
        MainActivity main = ChatJobsTest.chatTab(ContactsJobsTest.signInWithFriends("5550351", owner));
        long me = AccountManager.getInstance().getUid();
        // The third member is not the user's friend, so he must allow anyone to add him before the
        // owner can add him to a group.
        Peer third = Harness.peer("5550353");
        app.share.SetModeRequest anyone = new app.share.SetModeRequest();
        anyone.mode = 2;
        assertEquals(200, third.call(2107, anyone).statusCode);
        RemoveItemsRequest create = new RemoveItemsRequest();
        create.itemIds = new long[]{me, third.uid};
        // A RemoveItemsRequest carries the member ids for the create call; the group id is read
        // back from the parsed CreateGroupResponse.
        long group = ProtoParser.parseInto(new CreateGroupResponse(), owner.call(2300, create).body).groupId;
        ChatJobsTest.say(owner, group, "picnic on sunday");
        ChatJobsTest.say(owner, group, "picnic at noon");
        RecyclerView list = main.findViewById(R.id.sessions_view);
        // The session row shows the latest message, so it is found by "picnic at noon".
        Harness.tap(ChatJobsTest.row(main, list, R.id.msg_view, "picnic at noon").findViewById(R.id.item_container));

        Activity chat = Harness.next();
        // Waiting for the earlier message means the chat, and with it the title bar, has loaded
        // before the icon is looked for.
        ChatJobsTest.row(chat, chat.findViewById(R.id.chat_view), R.id.msg_content, "picnic on sunday");
        // The one-element array lets the lambda store the icon it finds for use after waitFor
        // returns.
        ImageView[] icon = new ImageView[1];
        Harness.waitFor("the chat info icon", () -> (icon[0] = lastIcon(chat.findViewById(R.id.title_bar))) != null);
        Harness.tap(icon[0]);
        Activity info = Harness.next();
        Harness.waitFor("the group's info", () -> info.findViewById(R.id.group_name) != null);
        // The count of 3 is the owner, the user and the third member.
        assertEquals(chat.getString(R.string.chat_prof_group_member_count, 3),
                Harness.text(info.findViewById(R.id.group_member_count)));
        Harness.picture(info, "chat-group-info");

        View decor = main.getWindow().getDecorView();
        Harness.tap(ContactsJobsTest.find(decor, CustomSearchView.class));
        Activity search = Harness.next();
        ((EditText) search.findViewById(R.id.search_keyword)).setText("picnic");
        RecyclerView results = search.findViewById(R.id.listView);
        // Both messages contain "picnic", so the group's history result reports 2 related
        // messages.
        Harness.waitFor("the group's history among the results", () -> ContactsJobsTest.shows(results, "Related messages: 2"));
        Harness.picture(search, "chat-group-history-found");
        Harness.tap(ContactsJobsTest.row(results, "Related messages: 2"));

        Activity history = Harness.next();
        RecyclerView messages = history.findViewById(R.id.listView);
        // The first message's row is kept so that it can be tapped after the other checks.
        View row = ChatJobsTest.row(history, messages, R.id.detail, "picnic on sunday");
        ChatJobsTest.row(history, messages, R.id.detail, "picnic at noon");
        // The history page's title must equal the name GroupNameFormatter gives the stored group
        // contact.
        assertEquals(app.share.GroupNameFormatter.getGroupName(app.share.ContactManager2.getInstance().getById(group)),
                Harness.text(history.findViewById(R.id.textView)));
        Harness.picture(history, "chat-group-history");
        Harness.tap(row);
        Activity anchored = Harness.next();
        // The chat opened from the history carries the group's id; -1 would mean the extra is
        // missing.
        assertEquals(group, anchored.getIntent().getLongExtra("session_id", -1));
        owner.close();
        third.close();
    }

    /** The title bar's last clickable icon (the chat's info button). */
    static ImageView lastIcon(View view) {
        // Walks the tree depth first and lets each later match replace an earlier one. A parent is
        // tested before its children, so a matching child wins. It returns the last shown,
        // clickable ImageView in layout order, or null when none exists.
        ImageView found = null;
        if (view instanceof ImageView && view.hasOnClickListeners() && view.isShown()) {
            found = (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView child = lastIcon(((ViewGroup) view).getChildAt(i));
                found = child != null ? child : found;
            }
        }
        return found;
    }
}
