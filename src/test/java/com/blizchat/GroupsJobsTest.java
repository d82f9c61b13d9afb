package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.widget.SlipButton;
import com.meldalia.imt.widget.searchview.CustomSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.share.ContactManager2;
import app.share.GroupInfo;
import app.share.GroupInviteNotice;
import app.share.GroupRemoveNotice;
import app.share.GroupRenameNotice;
import app.share.ProtoParser;
import app.share.RemoveItemsRequest;
import app.share.ResumeTaskRequest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsJobsTest {

    @Test
    public void groupOfThreeIsCreatedRenamedAndLeft() {
        Peer bob = Harness.peer("5550412");
        Peer carol = Harness.peer("5550413");
        MainActivity main = ContactsJobsTest.signInWithFriends("5550411", bob, carol);

        View newChat = main.findViewById(R.id.new_chat);
        Harness.waitFor("the chat tab", () -> newChat.getWidth() > 0);
        Harness.tap(newChat);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Harness.tap(menu.findViewById(R.id.popup_private_group));
        Activity picker = Harness.next();
        RecyclerView people = picker.findViewById(R.id.contacts_list);
        Harness.waitFor("the two friends", () -> ContactsJobsTest.shows(people, "Peer 5550412") && ContactsJobsTest.shows(people, "Peer 5550413"));
        Harness.tap(ContactsJobsTest.row(people, "Peer 5550412"));
        Harness.tap(ContactsJobsTest.row(people, "Peer 5550413"));
        Harness.picture(picker, "groups-create");
        Harness.tap(picker.findViewById(R.id.chat));

        GroupInviteNotice invite = ProtoParser.parseInto(new GroupInviteNotice(), carol.awaitPush(6200).payload);
        assertEquals(3, invite.members.length);
        Harness.waitFor("the group's chat", () -> picker.isFinishing());
        GroupInfo group = ContactManager2.getInstance().getById(invite.groupId);
        assertEquals(3, group.getMemberCount());

        // The group's profile, from its chat's info icon.
        Activity chat = Harness.next();
        Harness.tap(((ViewGroup) chat.findViewById(R.id.right_menu_pannel)).getChildAt(0));
        Activity profile = Harness.next();
        RecyclerView members = profile.findViewById(R.id.group_member_list);
        Harness.waitFor("the member grid", () -> profile.findViewById(R.id.group_name) != null);
        Harness.picture(profile, "groups-profile");

        // Muted from the profile: the server keeps the user's do-not-disturb.
        long me = app.share.AccountManager.getInstance().getUid();
        SettingsJobsTest.flip(profile.findViewById(R.id.msg_avoidance));
        Harness.waitFor("the group muted", () -> Harness.server().contacts.group(invite.groupId).muted.contains(me));

        // The owner takes Carol out (the remove tile, last in the grid) and adds her again (the add tile).
        Harness.tap(tile(members, 1));
        Activity remove = Harness.next();
        RecyclerView current = remove.findViewById(R.id.contacts_list);
        Harness.waitFor("the members", () -> ContactsJobsTest.shows(current, "Peer 5550413"));
        Harness.tap(ContactsJobsTest.row(current, "Peer 5550413"));
        Harness.picture(remove, "groups-remove-member");
        Harness.tap(remove.findViewById(R.id.chat));
        assertEquals(carol.uid, ProtoParser.parseInto(new GroupRemoveNotice(), carol.awaitPush(6202).payload).members[0].userId);
        Harness.waitFor("the grid of two", () -> members.getAdapter().getItemCount() == 5);
        Harness.tap(tile(members, 2));
        Activity add = Harness.next();
        RecyclerView friends = add.findViewById(R.id.contacts_list);
        Harness.waitFor("Carol to add", () -> ContactsJobsTest.shows(friends, "Peer 5550413"));
        Harness.tap(ContactsJobsTest.row(friends, "Peer 5550413"));
        Harness.tap(add.findViewById(R.id.chat));
        assertEquals(invite.groupId, ProtoParser.parseInto(new GroupInviteNotice(), carol.awaitPush(6200).payload).groupId);
        assertEquals(3, Harness.server().contacts.members(invite.groupId).size());

        Harness.tap(profile.findViewById(R.id.group_name));
        Activity rename = Harness.next();
        EditText name = rename.findViewById(R.id.content);
        name.setText("Hikers");
        Harness.idle();
        Harness.picture(rename, "groups-rename");
        Harness.tap(rename.findViewById(R.id.save));
        GroupRenameNotice renamed = ProtoParser.parseInto(new GroupRenameNotice(), bob.awaitPush(6203).payload);
        assertEquals("Hikers", renamed.name);
        assertEquals("Hikers", Harness.server().contacts.group(invite.groupId).name);

        // The group's own name, in the chat list's search.
        View decor = main.getWindow().getDecorView();
        Harness.tap(ContactsJobsTest.find(decor, CustomSearchView.class));
        Activity search = Harness.next();
        ((EditText) search.findViewById(R.id.search_keyword)).setText("hike");
        RecyclerView results = search.findViewById(R.id.listView);
        Harness.waitFor("the group by its name", () -> ContactsJobsTest.shows(results, "Hikers"));
        Harness.picture(search, "groups-search-name");
        search.finish();

        Harness.tap(profile.findViewById(R.id.exit));
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("logout");
        Harness.tap(confirm.getDialog().findViewById(R.id.quit_ok));
        GroupRemoveNotice left = ProtoParser.parseInto(new GroupRemoveNotice(), bob.awaitPush(6202).payload);
        assertEquals(invite.opr.userId, left.members[0].userId);
        assertEquals(2, Harness.server().contacts.members(invite.groupId).size());
        Harness.waitFor("the group's chat closed with it", chat::isFinishing);

        // Added by Bob to a group of his: the chat list shows it.
        assertEquals(201, ContactsJobsTest.request(carol, bob.uid));
        RemoveItemsRequest another = new RemoveItemsRequest();
        another.itemIds = new long[]{me, carol.uid};
        app.share.HttpResponse made = bob.call(2300, another);
        assertEquals(200, made.statusCode);
        // Bob writes to it at once: its row previews what he wrote, the chat's last message.
        ChatJobsTest.say(bob, ProtoParser.parseInto(new app.share.CreateGroupResponse(), made.body).groupId, "Trail at 9");
        RecyclerView sessions = ChatJobsTest.chatTab(main).findViewById(R.id.sessions_view);
        Harness.waitFor("the new group's row", () -> sessions.isShown() && ContactsJobsTest.shows(sessions, "Peer 5550413"));
        Harness.idle();
        ChatJobsTest.row(main, sessions, R.id.msg_view, "Trail at 9");
        Harness.picture(main, "groups-added");

        // Bob leaves it to the user; offline, removing Carol keeps its page open and muting puts the switch back off.
        ResumeTaskRequest quit = new ResumeTaskRequest();
        quit.taskId = ProtoParser.parseInto(new app.share.CreateGroupResponse(), made.body).groupId;
        assertEquals(200, bob.call(2302, quit).statusCode);
        Harness.waitFor("the group the user's", () -> ContactManager2.getInstance().getById(quit.taskId).ownerId == me);
        ChatJobsTest.tapRow(sessions, R.id.msg_view, "Trail at 9");
        Harness.tap(((ViewGroup) Harness.next().findViewById(R.id.right_menu_pannel)).getChildAt(0));
        Activity info = Harness.next();
        Harness.tap(tile(info.findViewById(R.id.group_member_list), 1));
        Activity offline = Harness.next();
        RecyclerView others = offline.findViewById(R.id.contacts_list);
        Harness.waitFor("Carol to remove", () -> ContactsJobsTest.shows(others, "Peer 5550413"));
        Harness.tap(ContactsJobsTest.row(others, "Peer 5550413"));
        Harness.server().stop();
        Harness.tap(offline.findViewById(R.id.chat));
        Harness.waitFor("the removal's answer", () -> offline.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse("the page of a removal that failed stays", offline.isFinishing());
        SlipButton mute = info.findViewById(R.id.msg_avoidance);
        SettingsJobsTest.flip(mute);
        Harness.waitFor("the switch back off", () -> !mute.isChecked());
        bob.close();
        carol.close();
    }

    /** The grid's tile that many from its end: 1 the remove tile, 2 the add tile. */
    private static View tile(RecyclerView grid, int fromEnd) {
        return grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - fromEnd).itemView;
    }
}
