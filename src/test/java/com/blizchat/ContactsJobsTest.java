package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;


import app.share.AddItemsRequest;
import app.share.AddressBookItem;
import app.share.AddressBookResponse;
import app.share.AddressResponse;
import app.share.ApiFacade;
import app.share.BlacklistResponse;
import app.share.Callback;
import app.share.ChatContactCache;
import app.share.CloudSearchFragment;
import app.share.ContactListResponse;
import app.share.ContactManager;
import app.share.FriendRequestNotice;
import app.share.PageRouterHolder;
import app.share.ProtoParser;
import app.share.ProtoRecord;
import app.share.RetryItemRequest;
import app.share.SetDownloadInfoRequest;
import app.share.SetItemEnabledRequest;
import app.share.StartTaskRequest;
import app.share.TimestampMessage;
import app.share.UpdateProfileRequest;
import app.share.UserProfile;
import app.share.UserProto;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsJobsTest {

    /** A peer who answers friend requests himself (friendConfirmation on). */
    static Peer confirmingPeer(String mobile, String name) {
        Peer peer = Harness.peer(mobile);
        UpdateProfileRequest profile = new UpdateProfileRequest();
        profile.nickname = name;
        profile.friendConfirmation = true;
        assertEquals(200, peer.call(2100, profile).statusCode);
        return peer;
    }

    static int request(Peer from, Peer to) {
        StartTaskRequest request = new StartTaskRequest();
        request.taskId = to.uid;
        request.path = "hello";
        return from.call(2001, request).statusCode;
    }

    /** The app's user, first signed in as a peer so that the others can befriend him; then the app signs in. */
    static MainActivity signInWithFriends(String mobile, Peer... friends) {
        Peer self = Harness.peer(mobile);
        for (Peer friend : friends) {
            StartTaskRequest request = new StartTaskRequest();
            request.taskId = friend.uid;
            request.path = "";
            assertEquals(201, self.call(2001, request).statusCode);
            request.taskId = self.uid;
            assertEquals(201, friend.call(2001, request).statusCode);
        }
        self.close();
        return Harness.signIn(mobile);
    }

    @Test
    public void friendFoundByPhoneAcceptsTheRequestAndBothListEachOther() {
        Peer bob = confirmingPeer("5550402", "Bob");
        Peer kim = Harness.peer("5550403");
        // A phone whose address book holds Bob, Kim (on the app) and someone who is not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MatrixCursor book = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
        book.addRow(new Object[]{"Bob", "555-0402"});
        book.addRow(new Object[]{"Kim", "555 0403"});
        book.addRow(new Object[]{"Nobody", "5550499"});
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new AddressBook(book));
        MainActivity main = Harness.signIn("5550401");

        // The add-friend page, from the chat tab's menu, and its phone contacts row.
        View newChat = main.findViewById(R.id.new_chat);
        Harness.waitFor("the chat tab", () -> newChat.getWidth() > 0);
        Harness.tap(newChat);
        Harness.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_search));
        Activity addFriend = Harness.next();
        Harness.picture(addFriend, "contacts-add-friend");
        Harness.tap(addFriend.findViewById(R.id.mobile_contact));
        Activity phoneContacts = Harness.next();
        Harness.waitFor("the address book matched by the server", () -> !ContactManager.getInstance().getAll().isEmpty()
                && ContactManager.getInstance().getAll().get(0).status != 0);
        phoneContacts.finish();
        Harness.tap(addFriend.findViewById(R.id.mobile_contact));
        Activity invites = Harness.next();
        RecyclerView toInvite = invites.findViewById(R.id.recyclerView);
        Harness.waitFor("the contact not on the app, to invite", () -> shows(toInvite, "Nobody"));
        Harness.picture(invites, "contacts-phone-contacts");
        invites.finish();
        addFriend.finish();

        // The phone search, as LocalSearchFragment opens it for its cloud row.
        Bundle args = new Bundle();
        args.putString("search_keyword", "5550402");
        CommonActivity.startWithFragmentArgs(main, new CloudSearchFragment(), args);
        Activity search = Harness.next();
        View byPhone = search.findViewById(R.id.search_view);
        Harness.waitFor("the phone row", byPhone::isShown);
        Harness.picture(search, "contacts-phone-search");
        Harness.tap(byPhone);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("the phone search opens Bob's profile", bob.uid, profile.getLongExtra("user_id", 0));

        // Bob answers requests himself: the request page, as AddStrangerNotifyView opens it.
        PageRouterHolder.getRouter().openBlacklistPage(search, ChatContactCache.getInstance().getRecord(bob.uid), 0);
        Activity requestPage = Harness.next();
        ((EditText) requestPage.findViewById(R.id.verification_msg)).setText("Hi Bob, Alice here");
        Harness.picture(requestPage, "contacts-friend-request");
        Harness.tap(requestPage.findViewById(R.id.send));
        Harness.waitFor("the request sent", requestPage::isFinishing);

        FriendRequestNotice request = ProtoParser.parseInto(new FriendRequestNotice(), bob.awaitPush(6100).payload);
        SetItemEnabledRequest accept = new SetItemEnabledRequest();
        accept.itemId = request.user.uuid;
        assertEquals(200, bob.call(2002, accept).statusCode);

        // The contact list, from the chat tab's friends button.
        Harness.tap(main.findViewById(R.id.post));
        Activity contacts = Harness.next();
        RecyclerView list = contacts.findViewById(R.id.contact_list);
        Harness.waitFor("Bob, and Kim from the address book", () -> shows(list, "Bob") && shows(list, "Peer 5550403"));
        Harness.picture(contacts, "contacts-list");

        ContactListResponse bobs = ProtoParser.parseInto(new ContactListResponse(), bob.call(2005, null).body);
        assertEquals(1, bobs.users.length);
        assertEquals(request.user.uuid, bobs.users[0].uuid);

        // Block and unblock, as the profile's menu does: Bob goes on the blacklist and comes off it.
        UserProfile bobInApp = ChatContactCache.getInstance().getRecord(bob.uid);
        ApiFacade.blockUser(bobInApp, new Done<UserProfile>());
        Harness.waitFor("Bob blocked", () -> bobInApp.onMyBlacklist && Harness.server().contacts.isBlocked(request.user.uuid, bob.uid));
        ApiFacade.unblockUser(bobInApp, new Done<UserProfile>());
        Harness.waitFor("Bob unblocked", () -> !bobInApp.onMyBlacklist && !Harness.server().contacts.isBlocked(request.user.uuid, bob.uid));
        assertTrue("an unblocked friend stays a friend", ChatContactCache.getInstance().getVisibleRecords().contains(bobInApp));

        bob.close();
        kim.close();
    }

    /** The phone's contacts, for ContactLoader's query. */
    static final class AddressBook extends ContentProvider {
        private final MatrixCursor rows;

        AddressBook(MatrixCursor rows) {
            this.rows = rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            rows.moveToPosition(-1);
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void friendRequestsFollowTheTargetsConfirmationAndBlacklist() {
        Peer ann = Harness.peer("5550431");
        Peer ben = confirmingPeer("5550432", "Ben");
        Peer cid = Harness.peer("5550433");

        assertEquals("a user without confirmation is followed at once", 201, request(ann, cid));
        assertEquals(6105, cid.awaitPush(6105).opCode);
        assertEquals("a confirming user gets a request", 200, request(ann, ben));
        assertEquals("hello", ProtoParser.parseInto(new FriendRequestNotice(), ben.awaitPush(6100).payload).label);
        SetItemEnabledRequest refuse = new SetItemEnabledRequest();
        refuse.itemId = ann.uid;
        refuse.enabled = 1;
        assertEquals(200, ben.call(2002, refuse).statusCode);
        assertEquals("a refused request is gone", 404, ben.call(2002, refuse).statusCode);
        assertTrue(!Harness.server().contacts.isFriend(ann.uid, ben.uid) && !Harness.server().contacts.isFriend(ben.uid, ann.uid));

        RetryItemRequest block = new RetryItemRequest();
        block.itemId = ann.uid;
        assertEquals(200, cid.call(2008, block).statusCode);
        assertEquals("a blocked requester is told so", 404, request(ann, cid));
        assertEquals("the blacklist holds him", 1, blacklisted(cid, ann));
        TimestampMessage unblock = new TimestampMessage();
        unblock.timestamp = ann.uid;
        assertEquals(200, cid.call(2007, unblock).statusCode);
        assertEquals(0, blacklisted(cid, ann));
        ann.close();
        ben.close();
        cid.close();
    }

    /** How often the user is on the viewer's blacklist (3012). */
    private static int blacklisted(Peer viewer, Peer user) {
        int count = 0;
        for (UserProto proto : ProtoParser.parseInto(new BlacklistResponse(), viewer.call(3012, null).body).users) {
            count += proto.uuid == user.uid ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theAddressBookIsMatchedToUsersByPhone() {
        Peer ann = Harness.peer("5550451");
        Peer friend = Harness.peer("5550452");
        Peer known = Harness.peer("5550453");
        assertEquals(201, request(ann, friend));
        AddItemsRequest book = new AddItemsRequest();
        book.items = new ProtoRecord[]{record("Fay", "5550452"), record("Kim", "+1 555-0453"), record("Nobody", "5550459")};
        AddressBookItem[] items = ProtoParser.parseInto(new AddressBookResponse(), ann.call(2010, book).body).items;
        assertEquals("a friend", 2, items[0].status);
        assertEquals("on the app, not a friend", 4, items[1].status);
        assertEquals(known.uid, items[1].uid);
        assertEquals("not on the app", 1, items[2].status);

        SetDownloadInfoRequest entry = new SetDownloadInfoRequest();
        entry.displayName = "Kim";
        assertEquals(known.uid, ProtoParser.parseInto(new AddressResponse(), ann.call(2004, entry).body).user.uuid);
        entry.displayName = "Nobody";
        assertEquals(404, ann.call(2004, entry).statusCode);
        ann.close();
        friend.close();
        known.close();
    }

    private static ProtoRecord record(String name, String mobile) {
        ProtoRecord record = new ProtoRecord();
        record.title = name;
        record.subtitle = mobile;
        record.description = "";
        return record;
    }

    /** A callback whose answer the test reads from the screens and the server. */
    static final class Done<T> implements Callback<T> {
        @Override
        public void onResult(T result) {
        }

        @Override
        public void onError(int code, int message) {
            throw new AssertionError("error " + code);
        }
    }

    /** The list's row that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ViewGroup && shows((ViewGroup) child, text)) {
                return child;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Whether a row of the list shows the text. */
    static boolean shows(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (Harness.text(child).contains(text) || child instanceof ViewGroup && shows((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }
    /** The first view of that kind under the root. */
    static <T extends View> T find(View root, Class<T> kind) {
        if (kind.isInstance(root)) {
            return kind.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
