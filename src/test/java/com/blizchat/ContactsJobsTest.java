/*
 * Drives the app's contacts and friend-request screens against the test server, with the other
 * users played by Peer connections that call the server directly. The one test seeds the phone's
 * address book through AddressBook, signs in, invites a phone contact who is not on the app and
 * finds that contact in search. It then answers two requests from the strangers' chats, and blocks
 * then unblocks a friend from his profile. The static helpers build named peers and send requests,
 * and the view helpers walk the live view tree. After each UI step the result is checked in
 * Harness.server()'s state or log.
 */
package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.widget.searchview.CustomSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContentResolver;

import app.share.FriendReplyNotice;
import app.share.ProtoParser;
import app.share.StartTaskRequest;
import app.share.UpdateProfileRequest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsJobsTest {

    /** A peer who answers friend requests himself (friendConfirmation on). */
    static Peer confirmingPeer(String mobile, String name) {
        Peer peer = Harness.peer(mobile);
        UpdateProfileRequest profile = new UpdateProfileRequest();
        profile.nickname = name;
        profile.friendConfirmation = true;
        // The profile call must answer 200, or the test stops here before any request reaches this
        // peer.
        assertEquals(200, peer.call(2100, profile).statusCode);
        return peer;
    }

    /**
     * Sends code 2001 with the target uid as taskId and the path "hello", and returns the status
     * unchecked so the caller can assert it; the test expects 200 for each fresh request.
     */
    static int request(Peer from, long to) {
        StartTaskRequest request = new StartTaskRequest();
        request.taskId = to;
        request.path = "hello";
        return from.call(2001, request).statusCode;
    }

    /** The app's user, first signed in as a peer so that the others can befriend him; then the app signs in. */
    static MainActivity signInWithFriends(String mobile, Peer... friends) {
        Peer self = Harness.peer(mobile);
        // The user and each friend ask each other in turn with an empty path, and every call must
        // answer 201; with two friends the server sees four calls.
        for (Peer friend : friends) {
            StartTaskRequest request = new StartTaskRequest();
            request.taskId = friend.uid;
            request.path = "";
            assertEquals(201, self.call(2001, request).statusCode);
            request.taskId = self.uid;
            assertEquals(201, friend.call(2001, request).statusCode);
        }
        // The peer session for this number is closed before Harness.signIn opens the app's own
        // session for the same number.
        self.close();
        return Harness.signIn(mobile);
    }

    /** A peer of that number who calls himself so. */
    static Peer named(String mobile, String name) {
        Peer peer = Harness.peer(mobile);
        UpdateProfileRequest profile = new UpdateProfileRequest();
        profile.nickname = name;
        assertEquals(200, peer.call(2100, profile).statusCode);
        return peer;
    }

    /**
     * The phone contacts list at once and invite the one not on the app; an address-book name is
     * found; a friend request shows in the requester's chat, one is accepted from its banner (both
     * are friends) and another refused.
     */
    @Test
    public void requestsAreAnsweredFromTheChatAndContactsInvited() {
        // Alice is the app's user; her peer only sets her profile and is closed at once, leaving
        // the app as her one session.
        confirmingPeer("5550401", "Alice").close();
        Peer bob = named("5550402", "Bob");
        Peer carl = named("5550404", "Carl");
        // READ_CONTACTS is granted and the provider is registered under ContactsContract.AUTHORITY
        // before sign-in, so the phone-contacts page's query reaches AddressBook's two rows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MatrixCursor book = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
        // Bobby's number is Bob's with a dash (555-0402 against 5550402), while no peer has Nora's
        // 5550499; the invite list is later expected to hold Nora and not Bob.
        book.addRow(new Object[]{"Bobby", "555-0402"});
        book.addRow(new Object[]{"Nora", "5550499"});
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new AddressBook(book));
        MainActivity main = Harness.signIn("5550401");

        // The add-friend page, from the chat tab's menu; its phone contacts list on the first visit.
        View newChat = main.findViewById(R.id.new_chat);
        // The new-chat button is tapped only once it has been laid out with a width.
        Harness.waitFor("the chat tab", () -> newChat.getWidth() > 0);
        Harness.tap(newChat);
        ChatJobsTest.tapPopup(R.id.popup_search);
        Activity addFriend = Harness.next();
        Harness.tap(addFriend.findViewById(R.id.mobile_contact));
        Activity phoneContacts = Harness.next();
        RecyclerView toInvite = phoneContacts.findViewById(R.id.recyclerView);
        Harness.waitFor("the contact not on the app, to invite", () -> shows(toInvite, "5550499"));
        Harness.picture(phoneContacts, "contacts-phone-contacts");
        // A search there, cleared with its clear button, gives back the contacts to invite alone.
        CustomSearchView bookSearch = find(phoneContacts.getWindow().getDecorView(), CustomSearchView.class);
        // "zz" matches neither row, so Nora's row goes; the search view's last child is taken as
        // its clear button, and clearing must bring her back.
        bookSearch.getEditText().setText("zz");
        Harness.waitFor("no contact matching", () -> !shows(toInvite, "5550499"));
        Harness.tap(bookSearch.getChildAt(bookSearch.getChildCount() - 1));
        Harness.waitFor("the contact to invite again", () -> shows(toInvite, "5550499"));
        // shows matches substrings, so this also fails if the address-book name Bobby is listed.
        assertTrue("Bob, on the app, among the contacts to invite", !shows(toInvite, "Bob"));
        // Tapping the status view of Nora's row sends the invite; the server log must then hold a
        // line starting "SMS invite for +" that contains her number.
        Harness.tap(row(toInvite, "5550499").findViewById(R.id.status));
        Harness.waitFor("the SMS invite", () -> Harness.server().log().stream().anyMatch(line -> line.startsWith("SMS invite for +") && line.contains("5550499")));
        Activity invited = Harness.next();
        // The page opened after the invite must have a content view whose text names Nora.
        Harness.waitFor("the invite bar", () -> invited.findViewById(R.id.content) != null
                && Harness.text(invited.findViewById(R.id.content)).contains("Nora"));
        Harness.picture(invited, "contacts-invited");
        // The three pages are finished so the main activity is on top again for the chat list's
        // search.
        invited.finish();
        phoneContacts.finish();
        addFriend.finish();

        // The address-book name, in the chat list's search.
        View decor = main.getWindow().getDecorView();
        // The first CustomSearchView in the main window opens the search page, where the lowercase
        // keyword "nora" must still find Nora by her number.
        Harness.tap(find(decor, CustomSearchView.class));
        Activity search = Harness.next();
        ((EditText) search.findViewById(R.id.search_keyword)).setText("nora");
        RecyclerView results = search.findViewById(R.id.listView);
        Harness.waitFor("the address-book contact", () -> shows(results, "5550499"));
        Harness.picture(search, "contacts-search-address-book");
        search.finish();

        // Bob and Carl ask; their chats (under the strangers row) hold the requests.
        long me = app.share.AccountManager.getInstance().getUid();
        // Both requests must answer 200 before the chat tab opens; neither Bob nor Carl is a
        // friend, so their chats are reached through the strangers row.
        assertEquals(200, request(bob, me));
        assertEquals(200, request(carl, me));
        RecyclerView sessions = ChatJobsTest.chatTab(main).findViewById(R.id.sessions_view);
        tapSession(sessions, main.getString(R.string.session_stranger_title));
        Activity strangers = Harness.next();
        RecyclerView asking = strangers.findViewById(R.id.sessions_view);
        tapSession(asking, "Bob");
        Activity bobsChat = Harness.next();
        // Tapping Bob's banner accepts, and the friendship is checked in both directions on the
        // server.
        Harness.waitFor("the request's banner", () -> bobsChat.findViewById(R.id.black_list_operator_view) != null);
        Harness.picture(bobsChat, "contacts-request-banner");
        Harness.tap(bobsChat.findViewById(R.id.black_list_operator_view));
        Harness.waitFor("both friends", () -> Harness.server().contacts.isFriend(me, bob.uid) && Harness.server().contacts.isFriend(bob.uid, me));
        // Bob's peer must then get a push of code 6101 whose FriendReplyNotice status is 200.
        assertEquals(200, ProtoParser.parseInto(new FriendReplyNotice(), bob.awaitPush(6101).payload).status);
        bobsChat.finish();

        tapSession(asking, "Carl");
        Activity carlsChat = Harness.next();
        Harness.waitFor("the request's banner", () -> carlsChat.findViewById(R.id.refuse) != null);
        // Carl's request is confirmed as pending before the refuse tap, so the wait that follows
        // shows the tap removed it.
        assertTrue(Harness.server().contacts.asked(me, carl.uid));
        Harness.tap(carlsChat.findViewById(R.id.refuse));
        Harness.waitFor("the request refused", () -> !Harness.server().contacts.asked(me, carl.uid));
        // The refuse view may stay in the tree, but it must no longer be shown.
        Harness.waitFor("the banner gone", () -> !carlsChat.findViewById(R.id.refuse).isShown());
        assertTrue(!Harness.server().contacts.isFriend(me, carl.uid) && !Harness.server().contacts.isFriend(carl.uid, me));
        carlsChat.finish();
        strangers.finish();
        // After the accept, Bob's chat must appear in the main session list itself.
        Harness.waitFor("Bob's chat among the friends' chats", () -> shows(sessions, "Bob"));

        // The contact list, from the chat tab's friends button.
        Harness.tap(main.findViewById(R.id.post));
        Activity contacts = Harness.next();
        RecyclerView list = contacts.findViewById(R.id.contact_list);
        Harness.waitFor("Bob among the friends", () -> shows(list, "Bob"));
        Harness.picture(contacts, "contacts-list");

        // Block and unblock from Bob's profile (his row), through its menu: he goes on the blacklist and off it.
        Harness.tap(row(list, "Bob"));
        Activity profile = Harness.next();
        View profileRoot = profile.getWindow().getDecorView();
        Harness.waitFor("Bob's profile", () -> "Bob".equals(Harness.text(FeedJobsTest.find(profileRoot, R.id.nickname))));
        menu(profileRoot, 1);
        Harness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.quit_ok));
        Harness.waitFor("Bob blocked", () -> Harness.server().contacts.isBlocked(me, bob.uid));
        menu(profileRoot, 1);
        Harness.waitFor("Bob unblocked", () -> !Harness.server().contacts.isBlocked(me, bob.uid));
        assertTrue("an unblocked friend stays a friend", Harness.server().contacts.isFriend(me, bob.uid));
        bob.close();
        carl.close();
    }

    /** The phone's contacts, for ContactLoader's query. */
    static final class AddressBook extends ContentProvider {
        private final MatrixCursor rows;

        AddressBook(MatrixCursor rows) {
            this.rows = rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rewinding to before the first row lets each later query read both rows again after
            // an earlier reader has moved the shared cursor.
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

    /** Taps the operation at that place of the profile's "more" sheet (0 copy link, 1 block or unblock). */
    static void menu(View profileRoot, int operation) {
        // Opens the "more" view inside the profile's title view, then taps the child at that index
        // of the sheet's recycler view; the index counts laid-out children only.
        Harness.tap(FeedJobsTest.find(FeedJobsTest.find(profileRoot, R.id.title_view), R.id.more));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Harness.tap(((RecyclerView) FeedJobsTest.find(sheet, R.id.operate_recycler_view)).getChildAt(operation));
    }

    /** Taps the session row of that name once the list shows it (rows are rebound as sessions change). */
    static void tapSession(RecyclerView sessions, String name) {
        // A row counts only when its user_name text equals the name exactly and it is shown with a
        // height; the click's result ends the wait, so a row that is not laid out yet is tried
        // again.
        Harness.waitFor("the session row of " + name, () -> {
            for (int i = 0; i < sessions.getChildCount(); i++) {
                View child = sessions.getChildAt(i);
                if (Harness.text(child.findViewById(R.id.user_name)).equals(name) && child.isShown() && child.getHeight() > 0) {
                    return child.findViewById(R.id.item_container).performClick();
                }
            }
            return false;
        });
        // The idle after the wait lets the click's effects run before the caller looks for the
        // next screen.
        Harness.idle();
    }

    /** The list's row that shows the text. */
    static View row(RecyclerView list, String text) {
        // Searches only the list's current children, so the row must already be laid out;
        // otherwise an AssertionError names the text.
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
            // Depth-first over the children; a match is a substring of Harness.text, so "Bob" also
            // matches "Bobby".
            if (Harness.text(child).contains(text) || child instanceof ViewGroup && shows((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }
    /** The first view of that kind under the root. */
    static <T extends View> T find(View root, Class<T> kind) {
        // The root itself is checked first, then its children depth-first in order; unlike
        // FeedJobsTest.find, visibility is not checked.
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
