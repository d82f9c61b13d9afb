package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.share.PayloadMessage;
import app.share.Sender;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {

    /** The peer sends a text to the user as the app would (the chat send, 1100). */
    static void say(Peer peer, long to, String text) {
        Sender sender = new Sender();
        sender.type = 1;
        sender.text = text;
        sender.sessionId = to;
        PayloadMessage message = new PayloadMessage();
        message.payload = sender;
        assertEquals(200, peer.call(1100, message).statusCode);
    }

    static MainActivity chatTab(MainActivity main) {
        Harness.tap(((ViewGroup) main.findViewById(R.id.main_pager_indicator)).getChildAt(0));
        return main;
    }

    @Test
    public void sessionsList() {
        MainActivity main = chatTab(Harness.signIn("5550301"));
        Peer peer = Harness.peer("5550302");
        long me = app.share.AccountManager.getInstance().getUid();
        say(peer, me, "hello from a stranger");
        RecyclerView list = main.findViewById(R.id.sessions_view);
        Harness.waitFor("a session row", () -> list.getChildCount() > 0);
        Harness.picture(main, "chat-sessions");
        View row = list.getChildAt(0);
        assertEquals("1", Harness.text(row.findViewById(R.id.unread_num)));
        peer.close();
    }
}
