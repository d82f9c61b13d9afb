package com.blizchat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.share.AccountManager;
import app.share.AppPrefs;
import app.share.FriendApplyNotice;
import app.share.MemberProto;
import app.share.NotificationFragment;
import server.Server;

/**
 * Notices from the first tab: a friend application pushed to the user counts on the
 * notifications entry of the chat list, and the notification list that the entry opens shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsJobTest {

    @Test
    public void aFriendApplicationCountsOnTheEntryAndShowsInTheList() {
        Server server = Harness.server();
        Peer peer = Harness.peer("5550186");
        MainActivity main = Harness.signIn("5550185");
        long uid = AccountManager.getInstance().getUid();
        FriendApplyNotice notice = new FriendApplyNotice();
        notice.userInfo = new MemberProto();
        notice.userInfo.uuid = peer.uid;
        notice.userInfo.rstId = "u" + peer.uid;
        notice.userInfo.nickname = "Peer 5550186";
        server.push(uid, 6105, 1, server.nextId(), peer.uid, notice); // the contacts area's notice

        Harness.waitFor("the entry counting it", () -> AppPrefs.getNotificationCount(uid, main) == 1);
        // The entry is a header of the chat list (session_fragment.xml, the chat area's layout); its
        // tap does this.
        CommonActivity.startWithFragment(main, new NotificationFragment());
        Activity list = Harness.next();
        RecyclerView notices = list.findViewById(R.id.recycler_view);
        Harness.waitFor("the notice listed", () -> notices.getChildCount() > 0);
        Harness.picture(list, "notifications-list");
        assertTrue(Harness.text(notices.getChildAt(0).findViewById(R.id.text)).contains("Peer 5550186"));
        peer.close();
    }
}
