package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.firebase.iid.FirebaseInstanceId;
import com.meldalia.imt.main.MainActivity;
import com.meldalia.mars.impl.service.MarsService;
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
import server.Server;

/**
 * Push while the long link is down: the app binds the token its Firebase stand-in gives it (again
 * when sign-in renews the instance id), and a chat message from a friend, sent while the app is in
 * the background with its long link gone, comes through FCM to PushService and NotifyService and
 * is posted as a notification with its text, counted once; the link comes back by itself, and the
 * tap on the notification opens the friend's chat.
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
        MainActivity main = ContactsJobsTest.signInWithFriends("5550181", peer);
        long uid = AccountManager.getInstance().getUid();
        Harness.waitFor("the push token bound", () -> runStartedServices()
                && FirebaseInstanceId.getInstance().getToken().equals(server.accounts.fcmTokens.get(uid)));
        Harness.waitFor("the friend listed", () -> ChatContactCache.getInstance().getRecord(peer.uid) != null);

        leaveTheApp();
        Harness.waitFor("the app in the background", () -> !AppRunningMode.isForeground());
        dropLink();
        Harness.waitFor("the long link down", () -> !server.isOnline(uid));
        ChatJobsTest.say(peer, uid, "Are you there?");

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Harness.waitFor("the notification", () -> runStartedServices()
                && !shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(server.log().contains("push 6000 to " + uid + " by FCM"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Are you there?", NotificationCompat.MessagingStyle
                .extractMessagingStyleFromNotification(notification).getMessages().get(0).getText().toString());
        ViewGroup tabs = main.findViewById(R.id.main_pager_indicator);
        assertEquals("1", Harness.text(tabs.getChildAt(0).findViewById(R.id.hint)));
        Harness.waitFor("the long link back without a tap", () -> server.isOnline(uid));
        // A second line, still in the background, joins the notification; each line keeps its own time.
        ChatJobsTest.say(peer, uid, "Still there?");
        Harness.waitFor("the second line", () -> NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(
                shadowOf(notifications).getAllNotifications().get(0)).getMessages().size() > 1);
        java.util.List<NotificationCompat.MessagingStyle.Message> lines = NotificationCompat.MessagingStyle
                .extractMessagingStyleFromNotification(shadowOf(notifications).getAllNotifications().get(0)).getMessages();
        assertTrue(lines.get(0).getTimestamp() < lines.get(lines.size() - 1).getTimestamp());

        // The tap on the notification opens the friend's chat: its info icon, no invite bar.
        notification.contentIntent.send();
        Activity chat = Harness.next();
        Harness.waitFor("the chat's info icon", () -> icon(chat.findViewById(R.id.title_bar), chat.getDrawable(
                R.drawable.chat_icon_profile).getConstantState()) != null);
        Harness.picture(chat, "push-friend-chat");
        assertFalse(ContactsJobsTest.shows((ViewGroup) chat.getWindow().getDecorView(),
                chat.getString(R.string.chat_invite_him)));
        peer.close();
    }

    /** The image view under the root that shows, drawing that drawable. */
    static ImageView icon(View root, Drawable.ConstantState drawable) {
        if (root instanceof ImageView && root.isShown() && ((ImageView) root).getDrawable() != null
                && ((ImageView) root).getDrawable().getConstantState() == drawable) {
            return (ImageView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ImageView found = icon(((ViewGroup) root).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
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
            // the harness's MarsService runs already: Android hands it the start and builds no second one
            if (android.app.Service.class.isAssignableFrom(type) && type != MarsService.class) {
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
