/*
 * Stores and reads chat-list sessions through SessionDbHelper over a MessageDatabase opened for
 * user 42 before each test and closed after it. Rows are built by session() with type 1. The tests
 * cover the list order, which is newest lastMsgTime first and carries the last message's text.
 * They cover insert ignoring an id that already exists while update overwrites it, and delete.
 * They also cover setMsgsRead, which zeroes unread counts only for rows whose flags have bit 0
 * clear.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The chat list's sessions as the app stores them: SessionDbHelper over the user's
 * MessageDatabase.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {
    private SessionDbHelper store;

    @Before
    public void openUserDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // The user id is set before getInstance so that the instance opened belongs to user 42.
        MessageDatabase.setUserId(42);
        store = new SessionDbHelper(MessageDatabase.getInstance(app));
    }

    @After
    public void close() {
        // Releases the shared instance so that the next test's setup opens it again.
        MessageDatabase.closeInstance();
    }

    private static Session session(long id, long lastMsgTime, int unread, int flags) {
        Session s = new Session();
        s.sessionId = id;
        s.sessionType = 1;
        s.lastMsgTime = lastMsgTime;
        s.unreadCount = unread;
        s.flags = flags;
        return s;
    }

    @Test
    public void sessionsComeBackNewestFirstWithTheirLastMessage() {
        store.insertSession(session(1, 100, 0, 0));
        Session withText = session(2, 300, 2, 0);
        // Session 2 gets a last message; session 1 is stored without one and reads back with a
        // null task.
        withText.setTaskSilently(new ChatMessage().setText("see you at eight"));
        store.insertSession(withText);
        store.insertSession(session(3, 200, 0, 0));

        List<Session> sessions = store.getSessions();

        assertEquals(3, sessions.size());
        // The order follows lastMsgTime descending: 300, 200, 100 gives the ids 2, 3, 1.
        assertEquals(2, sessions.get(0).sessionId);
        assertEquals(3, sessions.get(1).sessionId);
        assertEquals(1, sessions.get(2).sessionId);
        assertEquals("see you at eight", sessions.get(0).getTask().getText());
        assertNull(sessions.get(2).getTask());
    }

    @Test
    public void insertKeepsAnExistingRowAndUpdateRewritesIt() {
        store.insertSession(session(7, 100, 1, 0));
        // The second insert for id 7 is ignored, so the unread count stays at 1 and not 9.
        store.insertSession(session(7, 500, 9, 0));
        assertEquals(1, store.getSession(7).unreadCount);

        store.updateSession(session(7, 500, 9, 0));
        assertEquals(9, store.getSession(7).unreadCount);
        assertEquals(500, store.getSession(7).lastMsgTime);

        store.deleteSession(7);
        assertNull(store.getSession(7));
    }

    @Test
    public void markingReadSkipsSessionsWithFlagBitZero() {
        store.insertSession(session(1, 100, 4, 0));
        store.insertSession(session(2, 200, 5, 1));

        // Session 1 (flags 0) goes from 4 to 0, while session 2 (flags 1) keeps 5.
        store.setMsgsRead();

        assertEquals(0, store.getSession(1).unreadCount);
        assertEquals(5, store.getSession(2).unreadCount);
    }
}
