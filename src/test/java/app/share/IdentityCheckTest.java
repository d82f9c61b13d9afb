/*
 * Checks how IdentityCheckStub.verify reads the server's serialized answer to the identify
 * request, with the user signed in as uid 77 before each test. A 200 answer returns true and keeps
 * the uid. A 405 answer returns false and resets the uid to -1. A 500 answer, or bytes that do not
 * parse, returns false and leaves the uid alone.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * The long link's sign-in check: the server's answer to the identify request decides whether
 * the connection is trusted, and a 405 ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityCheckTest {
    private IdentityCheckStub check;

    @Before
    public void signIn() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The 405 case needs a signed-in uid here so that it can see the uid cleared.
        AccountManager.getInstance().setUid(77);
        check = new IdentityCheckStub(null);
    }

    private static byte[] answer(int statusCode) throws IOException {
        HttpResponse response = new HttpResponse();
        response.statusCode = statusCode;
        response.serverTime = 1700000000000L;
        // The buffer is sized from getSerializedSize, so writeTo fills it exactly and verify sees
        // no trailing bytes.
        byte[] bytes = new byte[response.getSerializedSize()];
        response.writeTo(ProtoOutput.newInstance(bytes));
        return bytes;
    }

    @Test
    public void okAnswerTrustsTheLink() throws IOException {
        assertTrue(check.verify(answer(200), new byte[0]));
        assertEquals(77, AccountManager.getInstance().getUid());
    }

    @Test
    public void answer405SignsOut() throws IOException {
        assertFalse(check.verify(answer(405), new byte[0]));
        assertEquals(-1, AccountManager.getInstance().getUid());
    }

    @Test
    public void otherOrUnreadableAnswersFail() throws IOException {
        assertFalse(check.verify(answer(500), new byte[0]));
        // Unlike a 405, this failure must not sign the user out, which the uid check below
        // confirms.
        assertFalse(check.verify(new byte[] {(byte) 0x08, (byte) 0xff}, new byte[0]));
        assertEquals(77, AccountManager.getInstance().getUid());
    }
}
