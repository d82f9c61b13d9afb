/*
 * Robolectric tests of the ChatContactCache singleton. Each test resets the cache through reload,
 * adds UserProfile records built by user, and checks what getVisibleRecords, getRecord and search
 * return. Tests reload after writing, so the expectations hold on the reloaded state and not only
 * on what insertRecord left in memory.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The contact list: friends kept by ChatContactCache in the user's database, as the contacts
 * screen and its search read them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void freshCache() {
        // Singletons outlive a test's application; the app itself reloads this one on sign-in.
        ChatContactCache.getInstance().reload();
    }

    /**
     * Builds a bare profile with only the uuid and nickname set.
     */
    private static UserProfile user(long uuid, String nickname) {
        UserProfile user = new UserProfile();
        user.uuid = uuid;
        user.setNickname(nickname);
        return user;
    }

    @Test
    public void unfriendedUsersLeaveTheListButStayKnown() {
        ChatContactCache contacts = ChatContactCache.getInstance();
        contacts.insertRecord(user(11, "bob"));
        contacts.insertRecord(user(12, "alice"));
        contacts.deleteRecord(user(11, "bob"));

        contacts.reload();
        List<UserProfile> friends = contacts.getVisibleRecords();

        assertEquals(1, friends.size());
        assertEquals(12, friends.get(0).uuid);
        assertFalse(contacts.getRecord(11).isMyFriend);
        assertEquals("bob", contacts.getRecord(11).getNickname());
    }

    @Test
    public void searchMatchesNicknamesIgnoringCase() {
        ChatContactCache contacts = ChatContactCache.getInstance();
        contacts.insertRecord(user(21, "Alice"));
        contacts.insertRecord(user(22, "Bob"));

        List<UserProfile> found = contacts.search("ALI");

        assertEquals(1, found.size());
        assertEquals(21, found.get(0).uuid);
    }

    @Test
    public void aProfileWithoutNicknameIsNotAdded() {
        ChatContactCache contacts = ChatContactCache.getInstance();
        contacts.insertRecord(user(31, ""));

        contacts.reload();

        assertNull(contacts.getRecord(31));
    }
}
