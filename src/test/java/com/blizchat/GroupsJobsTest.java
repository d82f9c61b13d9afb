package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import app.share.ContactManager2;
import app.share.CreateGroupResponse;
import app.share.DeleteFilesRequest;
import app.share.GroupInfo;
import app.share.GroupInviteNotice;
import app.share.GroupMembersNotice;
import app.share.GroupOwnerNotice;
import app.share.GroupRemoveNotice;
import app.share.GroupRenameNotice;
import app.share.HttpResponse;
import app.share.PageRouterHolder;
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

        // The group's profile, as the group chat's title opens it.
        PageRouterHolder.getRouter().openActivityPageWith(main, group);
        Activity profile = Harness.next();
        RecyclerView members = profile.findViewById(R.id.group_member_list);
        Harness.waitFor("the member grid", () -> profile.findViewById(R.id.group_name) != null);
        Harness.picture(profile, "groups-profile");

        // The owner takes Carol out (the remove tile, last in the grid) and adds her again (the add tile).
        Harness.tap(members.getChildAt(members.getChildCount() - 1));
        Activity remove = Harness.next();
        RecyclerView current = remove.findViewById(R.id.contacts_list);
        Harness.waitFor("the members", () -> ContactsJobsTest.shows(current, "Peer 5550413"));
        Harness.tap(ContactsJobsTest.row(current, "Peer 5550413"));
        Harness.picture(remove, "groups-remove-member");
        Harness.tap(remove.findViewById(R.id.chat));
        assertEquals(carol.uid, ProtoParser.parseInto(new GroupRemoveNotice(), carol.awaitPush(6202).payload).members[0].userId);
        Harness.tap(members.getChildAt(members.getChildCount() - 2));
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

        Harness.tap(profile.findViewById(R.id.exit));
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("logout");
        Harness.tap(confirm.getDialog().findViewById(R.id.quit_ok));
        GroupRemoveNotice left = ProtoParser.parseInto(new GroupRemoveNotice(), bob.awaitPush(6202).payload);
        assertEquals(invite.opr.userId, left.members[0].userId);
        assertEquals(2, Harness.server().contacts.members(invite.groupId).size());
        bob.close();
        carol.close();
    }

    @Test
    public void groupsAdmitOnlyWhomTheirPrivacyLetsIn() {
        Peer owner = Harness.peer("5550441");
        Peer fan = Harness.peer("5550442");
        Peer other = Harness.peer("5550443");
        Peer stranger = Harness.peer("5550444");
        assertEquals(201, ContactsJobsTest.request(fan, owner));
        assertEquals(201, ContactsJobsTest.request(other, owner));

        RemoveItemsRequest few = new RemoveItemsRequest();
        few.itemIds = new long[]{fan.uid, stranger.uid};
        HttpResponse refused = owner.call(2300, few);
        assertEquals("fewer than two admitted makes no group", 503, refused.statusCode);
        assertEquals(stranger.uid, ProtoParser.parseInto(new CreateGroupResponse(), refused.body).failedIds[0]);

        RemoveItemsRequest three = new RemoveItemsRequest();
        three.itemIds = new long[]{fan.uid, other.uid, stranger.uid};
        CreateGroupResponse created = ProtoParser.parseInto(new CreateGroupResponse(), owner.call(2300, three).body);
        assertEquals(1, created.failedIds.length);
        assertEquals(created.groupId, ProtoParser.parseInto(new GroupMembersNotice(), stranger.awaitPush(6106).payload).groupInfo.groupId);
        assertEquals(3, Harness.server().contacts.members(created.groupId).size());

        DeleteFilesRequest kick = new DeleteFilesRequest();
        kick.taskId = created.groupId;
        kick.fileIds = new long[]{other.uid};
        assertEquals("only the owner removes members", 403, fan.call(2304, kick).statusCode);
        assertEquals(200, owner.call(2304, kick).statusCode);
        assertEquals(other.uid, ProtoParser.parseInto(new GroupRemoveNotice(), other.awaitPush(6202).payload).members[0].userId);

        ResumeTaskRequest quit = new ResumeTaskRequest();
        quit.taskId = created.groupId;
        assertEquals(200, owner.call(2302, quit).statusCode);
        assertEquals("the next member owns the group", fan.uid,
                ProtoParser.parseInto(new GroupOwnerNotice(), fan.awaitPush(6201).payload).owners[0].userId);
        assertEquals("a member who left has nothing to leave", 402, owner.call(2302, quit).statusCode);
        owner.close();
        fan.close();
        other.close();
        stranger.close();
    }
}
