package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.firebase.iid.FirebaseInstanceId;
import com.meldalia.imt.main.MainActivity;
import com.tencent.mars.stn.StnLogic;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.net.Socket;

import app.share.AccountManager;
import app.share.AppRunningMode;
import app.share.ChatContactCache;
import app.share.Sender;
import app.share.UserProfile;
import server.Server;

/**
 * Push while the long link is down: the app binds the token its Firebase stand-in gives it (again
 * when sign-in renews the instance id), and a chat message from a friend, sent while the app is in
 * the background with its long link gone, comes through FCM to PushService and NotifyService and
 * is posted as a notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobTest {

    /** The server's address is set before the app starts, as on a device: its first token comes then. */
    @BeforeClass
    public static void serverFirst() {
        Harness.server();
    }

    @Test
    public void aMessageWhileTheLinkIsDownArrivesAsAPushAndANotification() throws Exception {
        Server server = Harness.server();
        Peer peer = Harness.peer("5550182");
        MainActivity main = Harness.signIn("5550181");
        long uid = AccountManager.getInstance().getUid();
        Harness.waitFor("the push token bound", () -> runStartedServices()
                && FirebaseInstanceId.getInstance().getToken().equals(server.accounts.fcmTokens.get(uid)));
        UserProfile friend = new UserProfile();
        friend.uuid = peer.uid;
        friend.setNickname("Peer 5550182");
        friend.isMyFriend = true; // as the contact list gives a friend
        ChatContactCache.getInstance().addRecordIfAbsent(friend);

        leaveTheApp();
        Harness.waitFor("the app in the background", () -> !AppRunningMode.isForeground());
        dropLink();
        Harness.waitFor("the long link down", () -> !server.isOnline(uid));
        Sender message = new Sender();
        message.type = 0;
        message.text = "Are you there?";
        message.receiverId = uid;
        server.push(uid, 6000, 1, server.nextId(), peer.uid, message); // the chat area's delivery

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Harness.waitFor("the notification", () -> runStartedServices()
                && !shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(server.log().contains("push 6000 to " + uid + " by FCM"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        peer.close();
    }

    /** The user goes home: every activity still started is paused and stopped, as Android does. */
    static void leaveTheApp() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Activity activity : monitor.getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(activity);
        }
        for (Stage stage : new Stage[]{Stage.PAUSED, Stage.STARTED}) {
            for (Activity activity : monitor.getActivitiesInStage(stage)) {
                instrumentation.callActivityOnStop(activity);
            }
        }
    }

    /** Runs the services the app and its Firebase stand-in started, as Android does; true. */
    static boolean runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (android.app.Service.class.isAssignableFrom(type)) {
                Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
            }
        }
        return true;
    }

    /** The network drops the app's long link (the Mars stand-in's connection). */
    static void dropLink() throws Exception {
        Field field = StnLogic.class.getDeclaredField("link");
        field.setAccessible(true);
        Object link = field.get(null);
        Field socket = link.getClass().getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(link)).close();
    }
}
