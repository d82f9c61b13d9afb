package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.share.AccountManager;
import app.share.NotificationBadgeView;
import app.share.StartTaskRequest;

/**
 * Notices from the first tab: a peer follows the user, the notifications entry of the chat list
 * counts it, the list it opens shows it, and following back there makes them friends, with the
 * friend tip counted once on the chat tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsJobTest {

    @Test
    public void aFollowShowsInTheListAndFollowingBackCountsOneUnreadTip() {
        Peer peer = Harness.peer("5550186");
        MainActivity main = Harness.signIn("5550185");
        long uid = AccountManager.getInstance().getUid();
        StartTaskRequest follow = new StartTaskRequest();
        follow.taskId = uid;
        follow.path = "";
        assertEquals(201, peer.call(2001, follow).statusCode); // the peer follows: a friend application

        ChatJobsTest.chatTab(main);
        NotificationBadgeView entry = ContactsJobsTest.find(main.getWindow().getDecorView(), NotificationBadgeView.class);
        Harness.waitFor("the entry counting it", () -> "1".equals(Harness.text(entry.findViewById(R.id.hint))));
        Harness.tap(entry);
        Activity list = Harness.next();
        RecyclerView notices = list.findViewById(R.id.recycler_view);
        Harness.waitFor("the notice listed", () -> notices.getChildCount() > 0);
        Harness.picture(list, "notifications-list");
        View notice = notices.getChildAt(0);
        assertTrue(Harness.text(notice.findViewById(R.id.text)).contains("Peer 5550186"));

        Harness.tap(notice.findViewById(R.id.follow_btn).findViewById(R.id.button));
        Harness.waitFor("the follow back", () -> Harness.server().log().contains("cmd 2001 from " + uid + " -> 201"));
        ViewGroup tabs = main.findViewById(R.id.main_pager_indicator);
        Harness.waitFor("the friend tip counted", () -> Harness.text(tabs.getChildAt(0).findViewById(R.id.hint)).length() > 0);
        Harness.idle();
        assertEquals("1", Harness.text(tabs.getChildAt(0).findViewById(R.id.hint)));

        // A pull on the list refreshes it: the notice is listed again and the header goes back.
        FeedJobsTest.pull(list.getWindow().getDecorView());
        Harness.waitFor("the list refreshed", () -> notices.getTop() == 0 && notices.getChildCount() > 0);
        assertTrue(Harness.text(notices.getChildAt(0).findViewById(R.id.text)).contains("Peer 5550186"));
        peer.close();
    }
}
