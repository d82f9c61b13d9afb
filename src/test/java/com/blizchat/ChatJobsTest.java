package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.share.AccountManager;
import app.share.PayloadMessage;
import app.share.ProtoParser;
import app.share.RequestKey;
import app.share.Sender;

/**
 * The chat area's jobs, each from the app's start with a signed-in user and a peer (one app start a
 * test class): the sessions list here, with the helpers the other chat job tests share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {

    /** The peer sends a text as the app does: the chat send (1100) with the Sender in a PayloadMessage. */
    static void say(Peer peer, long to, String text) {
        Sender sender = new Sender();
        sender.type = 1;
        sender.text = text;
        sender.sessionId = to;
        PayloadMessage message = new PayloadMessage();
        message.payload = sender;
        assertEquals(200, peer.call(1100, message).statusCode);
    }

    /** The text of the chat push the peer gets next. */
    static String heard(Peer peer, int opCode) {
        RequestKey key = peer.awaitPush(opCode);
        return ProtoParser.parseEventInto(new Sender(), key.payload).text;
    }

    static MainActivity chatTab(MainActivity main) {
        Harness.tap(((ViewGroup) main.findViewById(R.id.main_pager_indicator)).getChildAt(0));
        return main;
    }

    /** The list's row holding a view (by id) that reads so (after a sender's name), once the list shows it. */
    static View row(Activity activity, RecyclerView list, int id, String text) {
        View[] found = new View[1];
        Harness.waitFor("a row reading " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View view = list.getChildAt(i).findViewById(id);
                if (view != null && (Harness.text(view).equals(text) || Harness.text(view).endsWith(": " + text))) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The peer says the text; the user opens the stranger row, then the peer's row in it: the chat. */
    static Activity openStrangerChat(MainActivity main, Peer peer, String text) {
        say(peer, AccountManager.getInstance().getUid(), text);
        RecyclerView list = chatTab(main).findViewById(R.id.sessions_view);
        tapRow(list, R.id.user_name, main.getString(R.string.session_stranger_title));
        Activity strangers = Harness.next();
        tapRow(strangers.findViewById(R.id.sessions_view), R.id.msg_view, text);
        return Harness.next();
    }

    /** Taps the list's row whose view (by id) reads so, once it shows: a row may be bound again meanwhile. */
    static void tapRow(RecyclerView list, int id, String text) {
        Harness.waitFor("a row reading " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                String shown = Harness.text(child.findViewById(id));
                if ((shown.equals(text) || shown.endsWith(": " + text)) && child.isShown() && child.getHeight() > 0) {
                    return child.findViewById(R.id.item_container).performClick();
                }
            }
            return false;
        });
        Harness.idle();
    }

    /**
     * A stranger's messages fold into the stranger row with their count (a message pushed twice
     * counts once); mark all read; clear, cancelled; delete.
     */
    @Test
    public void sessionsList() {
        MainActivity main = chatTab(Harness.signIn("5550301"));
        Peer stranger = Harness.peer("5550302");
        say(stranger, AccountManager.getInstance().getUid(), "hello from a stranger");
        RecyclerView list = main.findViewById(R.id.sessions_view);
        View row = row(main, list, R.id.user_name, main.getString(R.string.session_stranger_title));
        Harness.picture(main, "chat-sessions");
        assertEquals("1", Harness.text(row.findViewById(R.id.unread_num)));
        // The sender's name at once, with the strangers page not yet opened.
        row(main, list, R.id.msg_view, "Peer 5550302: hello from a stranger");
        // The lone row shows whole: its preview and badge are not cut off by the list's padding.
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(row.findViewById(R.id.unread_num).getGlobalVisibleRect(shown)
                && shown.height() == row.findViewById(R.id.unread_num).getHeight());

        // The first message pushed again (as after a lost ack) is stored once and counted once.
        long me = AccountManager.getInstance().getUid();
        RequestKey first = Harness.server().user(me).inbox(1).get(0);
        Harness.server().push(me, first.opCode, first.type, first.sessionId, first.senderId,
                ProtoParser.parseEventInto(new Sender(), first.payload));
        say(stranger, me, "are you there");
        row(main, list, R.id.msg_view, "are you there");
        row = row(main, list, R.id.unread_num, "2");

        Harness.tap(main.findViewById(R.id.new_chat));
        tapPopup(R.id.popup_read);
        Harness.waitFor("the row read", () -> row(main, list, R.id.msg_view, "are you there")
                .findViewById(R.id.unread_num).getVisibility() != View.VISIBLE);

        // Clear asks first; its cancel keeps the sessions.
        Harness.tap(main.findViewById(R.id.new_chat));
        tapPopup(R.id.popup_clear);
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Harness.picture(dialog, "chat-clear-dialog");
        assertTrue(find(dialog, main.getString(R.string.session_clear_content)) != null);
        Harness.tap(find(dialog, main.getString(R.string.common_operate_cancel_caps)));
        row = row(main, list, R.id.msg_view, "are you there");
        assertTrue(row.findViewById(R.id.item_container).performLongClick());
        tapPopup(R.id.popup_delete);
        Harness.waitFor("the stranger row gone", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View name = list.getChildAt(i).findViewById(R.id.user_name);
                if (name != null && Harness.text(name).equals(main.getString(R.string.session_stranger_title))) {
                    return false;
                }
            }
            return true;
        });
        assertEquals(0, app.share.SessionManager.getInstance().getSessionsExcludingSelf().size());
        stranger.close();
    }

    /** The view under root that shows the text, or null. */
    static View find(View root, String text) {
        if (Harness.text(root).equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item of the popup window showing now. */
    static void tapPopup(int id) {
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("a popup shows", popup != null && popup.isShowing());
        View item = popup.getContentView().findViewById(id);
        assertTrue("the popup's item has a word", Harness.text(item).length() > 0);
        item.performClick();
        Harness.idle();
    }
}
