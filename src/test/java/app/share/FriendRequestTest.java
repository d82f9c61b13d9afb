/*
 * Robolectric tests that feed RequestKey objects to ServiceProxy.shouldIntercept and then read
 * ContentCache and ChatContactCache. friendRequest wraps a FriendRequestNotice in a key,
 * serialising it through bytes. Each test starts from a released ContentCache, and releasing it
 * again mid-test makes the reads come from what the cache stored rather than from the first
 * instance.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Friend requests pushed by the server, as the running app takes them: ServiceProxy (set up by
 * MainApplication) hands the notice to ChatNoticeDispatcher, which keeps one request per user in
 * ContentCache and its table.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @Before
    public void freshCache() {
        // Singletons outlive a test's application; the app itself releases this one on sign-in.
        ContentCache.release();
    }

    /**
     * The buffer is sized from getSerializedSize, so writeTo fills it exactly.
     */
    private static byte[] bytes(ProtoMessage message) throws IOException {
        byte[] out = new byte[message.getSerializedSize()];
        message.writeTo(ProtoOutput.newInstance(out));
        return out;
    }

    private static RequestKey friendRequest(long uuid, String nickname, String label, long msgId)
            throws IOException {
        UserProto user = new UserProto();
        user.uuid = uuid;
        user.nickname = nickname;
        FriendRequestNotice notice = new FriendRequestNotice();
        notice.user = user;
        notice.label = label;
        RequestKey key = new RequestKey();
        // Both tests use this op code for friend requests, and the msgId later comes back as the
        // stored timestamp.
        key.opCode = 6100;
        key.msgId = msgId;
        key.payload = bytes(notice);
        return key;
    }

    @Test
    public void aUsersLatestRequestIsKeptAcrossARestart() throws IOException {
        // Two requests come from the same uuid. Only the second, with msgId 2000, is expected to
        // remain, and the sender's nickname is expected in the contact cache.
        assertTrue(ServiceProxy.getInstance().shouldIntercept(friendRequest(501, "alice", "hi, it's Alice", 1000)));
        assertTrue(ServiceProxy.getInstance().shouldIntercept(friendRequest(501, "alice", "Alice again", 2000)));

        ContentCache.release();
        RecordRef stored = ContentCache.getInstance().get(501);

        assertEquals("Alice again", stored.getLabel());
        assertEquals(2000, stored.getTimestamp());
        assertEquals("alice", ChatContactCache.getInstance().getRecord(501).getNickname());
    }

    @Test
    public void anUnreadableRequestIsTakenButNotKept() {
        RequestKey key = new RequestKey();
        key.opCode = 6100;
        // A payload that does not parse as a notice. msgId stays at its default of 0, so the
        // checks look up key 0.
        key.payload = new byte[] {(byte) 0x0a, (byte) 0x7f};

        // The key is still expected to be intercepted, yet nothing should be stored for it.
        assertTrue(ServiceProxy.getInstance().shouldIntercept(key));
        assertFalse(ContentCache.getInstance().exists(0));
        assertNull(ContentCache.getInstance().get(0));
    }
}
