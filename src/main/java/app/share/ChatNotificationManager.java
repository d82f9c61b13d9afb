/*
 * Posts status-bar notifications for incoming chat messages and injects local notices into chat
 * when a sent message is refused. The private constructor registers two handlers with
 * MessageManager, so nothing is handled until getInstance has been called once. The single handler
 * filters each incoming ChatMessage and passes the survivors to showChatNotification, which
 * appends the message to its session's list in pendingMessages and posts one notification per
 * session. Titles, text and styles are read back from that list, so the list must be updated
 * before anything is built. The pair handler's cancel path turns three status codes into synthetic
 * messages fed back through MessageManager.receiveMessage.
 */
package app.share;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import android.support.v4.app.NotificationCompat;

import com.blizchat.R;
import com.meldalia.imt.sessions.chat.ChatActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows notifications for incoming chat messages and posts local notices
 * when a sent message is refused by the server.
 */
public class ChatNotificationManager {

    /**
     * Channel id used both by createChannel and by the builders on Android O and later, so the
     * posted notification lands in the channel just created.
     */
    private static final String CHANNEL_CHAT_MESSAGE = "channel_chat_message";

    // --- Singleton ---
    private static ChatNotificationManager instance;

    // Map<sessionId, List<ChatMessage>>
    private Map<Long, List<ChatMessage>> pendingMessages = new ConcurrentHashMap<>();
    /**
     * Obtained once in the constructor and used for every notify, cancel and channel call.
     */
    private NotificationManager notificationManager;

    // -----------------------------------------------------------------------
    //  Constructor
    // -----------------------------------------------------------------------
    private ChatNotificationManager() {
        // Java runs all field initializers before the constructor body, so both handler fields are
        // already set when they are registered below.
        notificationManager = (NotificationManager) AppContext.get()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        MessageManager.addSingleHandler(messageListener);
        MessageManager.addPairHandler(statusListener);
    }

    // -----------------------------------------------------------------------
    //  Event listener – new chat message received
    // -----------------------------------------------------------------------
    private SingleHandler<ChatMessage> messageListener = new SingleHandler<ChatMessage>() {
        // Only ChatMessage events are passed on to handlePost.
        @Override
        public boolean accept(Message2 event) {
            return event instanceof ChatMessage;
        }

        @Override
        public void handlePost(ChatMessage message) {
            // The checks below run in order, and the first one that fails drops the message
            // without a notification.
            Logger.debug("MsgNotifyManager", "sendNotification: " + message);

            // No notification is posted while the app is in the foreground.
            if (AppRunningMode.isForeground()) {
                return;
            }
            // Muted sessions never notify.
            if (SessionManager.getInstance().isMuted(message.getSessionId())) {
                return;
            }
            // The new-message option is read per account, keyed by the current uid as a string.
            if (!UserPrefs.isNewMsgNotifyOption(String.valueOf(AccountManager.getInstance()
                    .getUid()))) {
                return;
            }

            // A sender that is missing from ChatContactCache is treated the same as a non-friend
            // and gets no notification.
            UserProfile user = ChatContactCache.getInstance().getRecord(message.getSenderId());
            if (user == null || !user.isMyFriend) {
                return;
            }

            showChatNotification(message);
        }
    };

    // -----------------------------------------------------------------------
    //  Event listener – send failure / verification needed
    // -----------------------------------------------------------------------
    private PairHandler<ChatMessage> statusListener = new PairHandler<ChatMessage>() {
        @Override
        public boolean accept(Message2 event) {
            return event instanceof ChatMessage;
        }

        // Only the cancel path produces a notice, so a successful post needs nothing here.
        @Override
        public void handlePost(ChatMessage message) {
        }

        @Override
        public void handleCancel(ChatMessage message) {
            // Only the three status codes below produce a local notice; any other code leaves the
            // failed message without one.
            switch (message.getStatusCode()) {
                case 401:
                    // VERIFICATION_NEEDED
                    notifyVerificationNeeded(message);
                    break;
                case 404:
                    // REJECTED
                    notifyRejected(message);
                    break;
                case 202:
                    // NOT_SHARE_LITE
                    notifyNotShareLite(message);
                    break;
            }
        }
    };

    // -----------------------------------------------------------------------
    //  Public API
    // -----------------------------------------------------------------------

    public static ChatNotificationManager getInstance() {
        // The first call builds the instance, and that registers the handlers; later calls return
        // the same object.
        if (instance == null) {
            synchronized (ChatNotificationManager.class) {
                if (instance == null) {
                    instance = new ChatNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Public and unfiltered: a direct caller skips every check in messageListener and always gets
     * a notification.
     */
    public void showChatNotification(ChatMessage message) {
        Logger.debug("MsgNotifyManager",
                "notifyChatMessage: " + message);
        reportEvent();

        // Fetches the session's list, or creates one; the put stores a new list and is harmless
        // for an existing one. Example: the first message for session 42 yields a list of one, and
        // a second message makes it two, which adds the count suffix to the title.
        List<ChatMessage> messages = pendingMessages.get(message.getSessionId());
        if (messages == null) {
            messages = new LinkedList<>();
        }
        messages.add(message);
        pendingMessages.put(message.getSessionId(), messages);

        // The notification id is the low 32 bits of the session id, so each new message for a
        // session replaces that session's notification.
        int notificationId = (int) message.getSessionId();
        Intent chatIntent = createChatIntent(AppContext.get(),
                message.getSessionId());
        // A request code that changes with each post gives each notification its own
        // PendingIntent. With a fixed code, FLAG_UPDATE_CURRENT would overwrite the session_id
        // extra of an earlier notification.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                AppContext.get(), requestCode, chatIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        // On O and later the channel must exist before notify; the MessagingStyle path is shared
        // with N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(message);
            NotificationCompat.Style inboxStyle = buildInboxStyle(message);
            notification = createStyledBuilder(CHANNEL_CHAT_MESSAGE, inboxStyle, pendingIntent).build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.Style inboxStyle = buildInboxStyle(message);
            notification = createStyledBuilder(CHANNEL_CHAT_MESSAGE, inboxStyle, pendingIntent).build();
        } else {
            String notificationText = buildNotificationText(message);
            String title = buildTitle(message);
            notification = createTextBuilder(String.valueOf(message.getMessageId()),
                    title,
                    notificationText,
                    pendingIntent).build();
        }
        // BadgeHelper receives the built notification before it is posted.
        BadgeHelper.showBadgeWithNotification(AppContext.get(),
                notification);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Cancels the notification of every session that still has pending messages.
     */
    public void cancelAll() {
        // Any exception while cancelling is swallowed so that the clear below still runs.
        try {
            for (long sessionId : pendingMessages.keySet()) {
                notificationManager.cancel((int) sessionId);
            }
        } catch (Exception e) {
            // swallow
        }
        // Clearing restarts every session's count, so the next message is shown alone with no
        // count suffix.
        pendingMessages.clear();
    }

    // -----------------------------------------------------------------------
    //  Channel / builder helpers
    // -----------------------------------------------------------------------

    private void createChannel(ChatMessage message) {
        // The early return means the channel settings, including the vibration preference read
        // below, are fixed when the channel is first created.
        NotificationChannel existing = notificationManager
                .getNotificationChannel(CHANNEL_CHAT_MESSAGE);
        if (existing != null) {
            return;
        }
        CharSequence channelName = AppContext.get().getString(
                R.string.notification_chat_message_name);
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_CHAT_MESSAGE,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(AppContext.get().getString(
                R.string.notification_chat_message_description));
        channel.enableVibration(UserPrefs.isNoticeVibrateOption(String.valueOf(AccountManager.getInstance()
                .getUid())));
        channel.enableLights(true);
        channel.setShowBadge(true);
        channel.setLightColor(Color.RED);
        notificationManager.createNotificationChannel(channel);
    }

    // -----------------------------------------------------------------------
    //  Text builders
    // -----------------------------------------------------------------------

    private String buildNotificationText(ChatMessage message) {
        // Used only on the pre-N path, together with buildTitle.
        StringBuilder sb = new StringBuilder();
        // With message detail turned off, only the generic chat-message label is shown.
        if (!UserPrefs.isMsgDetailOption(String.valueOf(AccountManager.getInstance().getUid()))) {
            sb.append(AppContext.get().getResources()
                    .getString(R.string.notification_chat_message_name));
            return sb.toString();
        }
        // Type 1 text has its HTML stripped; every other type shows its bracketed preview label.
        if (1 == message.getType()) {
            sb.append(Html
                    .fromHtml(message.getText())
                    .toString());
        } else {
            sb.append("[" + getMessagePreview(message) + "]");
        }
        // For session type 0 below O, a count of the pending messages is prefixed. Example: with 3
        // pending the text becomes "[3]  hello".
        if (message.getSessionType() == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            List<ChatMessage> templist = pendingMessages.get(message.getSessionId());
            if (templist != null && templist.size() > 1) {
                sb.insert(0, "[" + templist.size() + "]" + "  ");
            }
        }
        return sb.toString();
    }

    /**
     * Falls back to the numeric sender id as text when the sender is not in the contact cache.
     */
    private String resolveSenderName(ChatMessage message) {
        String name = String.valueOf(message.getSenderId());
        UserProfile contact = ChatContactCache.getInstance().getRecord(message
                .getSenderId());
        if (contact != null) {
            name = DisplayNameHelper.getDisplayName(contact);
        }
        return name;
    }

    /**
     * Session type 0 takes its title from the contact whose id is the session id; type 1 uses the
     * group name or "Group"; any other type starts from an empty title.
     */
    private String buildTitle(ChatMessage message) {
        String title = "";
        if (message.getSessionType() == 0) {
            UserProfile user = ChatContactCache.getInstance().getRecord(message
                    .getSessionId());
            if (user != null) {
                title = DisplayNameHelper.getDisplayName(user);
            }
        } else if (message.getSessionType() == 1) {
            GroupInfo group = ContactManager2.getInstance().getById(message
                    .getSessionId());
            if (group != null) {
                title = GroupNameFormatter.getGroupName(group);
            } else {
                title = "Group";
            }
        }
        // When more than one message is pending, a count from the notification_messages format is
        // appended. Example: 4 pending turns the title into the name plus that string formatted
        // with 4.
        List<ChatMessage> msgList = pendingMessages.get(message.getSessionId());
        if (msgList != null && msgList.size() > 1) {
            title += AppContext
                    .get()
                    .getString(R.string.notification_messages, msgList.size());
        }
        return title;
    }

    // -----------------------------------------------------------------------
    //  Style builders
    // -----------------------------------------------------------------------

    private NotificationCompat.MessagingStyle buildInboxStyle(ChatMessage message) {
        // The MessagingStyle is created with an empty user display name.
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle("");
        String title = buildTitle(message);
        // This is non-null only because showChatNotification stores the list before it calls this
        // method; any other caller must do the same first.
        List<ChatMessage> msgList = pendingMessages.get(message.getSessionId());
        style.setConversationTitle(title);

        // Direct chats (type 0) add each message with an empty sender; groups (type 1) resolve
        // each sender's name. Any other session type gets a title but no messages.
        if (message.getSessionType() == 0) {
            for (ChatMessage m : msgList) {
                style.addMessage(getMessagePreview(m),
                        m.getSendTime(), "");
            }
        } else if (message.getSessionType() == 1) {
            for (ChatMessage m : msgList) {
                String sender = resolveSenderName(m);
                style.addMessage(getMessagePreview(m),
                        m.getSendTime(), sender);
            }
        }
        return style;
    }

    /**
     * Notification builder with big style.
     */
    private static NotificationCompat.Builder createStyledBuilder(
            String channelId, NotificationCompat.Style style, PendingIntent pendingIntent) {
        // Starts from DEFAULT_ALL and clears the sound and vibrate bits according to the account's
        // preferences; light and other default bits always stay set.
        int defaults = Notification.DEFAULT_ALL;
        if (!UserPrefs.isAlertSoundOption(String.valueOf(AccountManager.getInstance().getUid()))) {
            defaults &= ~Notification.DEFAULT_SOUND;
        }
        if (!UserPrefs.isNoticeVibrateOption(String.valueOf(AccountManager.getInstance().getUid()))) {
            defaults &= ~Notification.DEFAULT_VIBRATE;
        }
        return new NotificationCompat.Builder(AppContext.get(), channelId)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setLargeIcon(BitmapUtils
                        .fromResource(R.drawable.ic_launcher))
                .setStyle(style)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(defaults);
    }

    /**
     * Notification builder with simple text.
     */
    private static NotificationCompat.Builder createTextBuilder(
            String channelId, String title, String text, PendingIntent pendingIntent) {
        // Same default-flag masking as createStyledBuilder.
        int defaults = Notification.DEFAULT_ALL;
        if (!UserPrefs.isAlertSoundOption(String.valueOf(AccountManager.getInstance().getUid()))) {
            defaults &= ~Notification.DEFAULT_SOUND;
        }
        if (!UserPrefs.isNoticeVibrateOption(String.valueOf(AccountManager.getInstance().getUid()))) {
            defaults &= ~Notification.DEFAULT_VIBRATE;
        }
        return new NotificationCompat.Builder(AppContext.get(), channelId)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setLargeIcon(BitmapUtils
                        .fromResource(R.drawable.ic_launcher))
                .setContentTitle((CharSequence) title)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(defaults);
    }

    /**
     * session_id tells ChatActivity which chat to open. NEW_TASK is set because the launch comes
     * from a PendingIntent and not from an Activity.
     */
    private Intent createChatIntent(Context context, long sessionId) {
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("key_from_source", "notification");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Returns the generic label when message detail is off, so no content is revealed.
     */
    private static String getMessagePreview(ChatMessage message) {
        if (!UserPrefs.isMsgDetailOption(String
                .valueOf(AccountManager.getInstance().getUid()))) {
            return AppContext.get().getResources()
                    .getString(R.string.notification_chat_message_name);
        }
        // Types 11 and 1 show their HTML-stripped text; types 2 to 8 map to fixed media labels,
        // and any other type gets the generic message label.
        switch (message.getType()) {
            case 11:
                return Html
                        .fromHtml(message.getText())
                        .toString();
            case 1:
                return Html
                        .fromHtml(message.getText())
                        .toString();
            case 2:
                return AppContext.get().getResources()
                        .getString(R.string.common_content_photo);
            case 3:
                return AppContext.get().getResources()
                        .getString(R.string.common_content_music);
            case 4:
                return AppContext.get().getResources()
                        .getString(R.string.common_content_video);
            case 5:
                return AppContext.get().getResources()
                        .getString(R.string.common_content_file);
            case 6:
                return AppContext.get().getResources()
                        .getString(R.string.common_content_collection);
            case 7:
                return AppContext.get().getResources()
                        .getString(R.string.common_content_location);
            case 8:
                return AppContext.get().getResources()
                        .getString(R.string.notification_message_type_contactcard);
            default:
                return AppContext.get().getResources()
                        .getString(R.string.common_content_message);
        }
    }

    /**
     * Logs an analytics event with fixed path segments each time a chat notification is shown.
     */
    private void reportEvent() {
        Analytics.showNotification(EventBuilder.of("/Notification")
                .append("/0")
                .append("/0")
                .build(), null, null);
    }

    // -----------------------------------------------------------------------
    //  Rejection / verification replies
    // -----------------------------------------------------------------------

    private void notifyRejected(ChatMessage message) {
        // The refused conversation's contact is looked up by session id; without a cached contact,
        // no notice is created.
        UserProfile user = ChatContactCache.getInstance().getRecord(message
                .getSessionId());
        if (user == null) {
            return;
        }
        String content = AppContext.get().getString(R.string.chat_send_rejected);
        // Builds a local message that uses the contact's uuid in all three id slots.
        ChatMessage msg = new ChatMessage();
        msg.initBasicWithType(user.uuid, user.uuid, user.uuid, 0,
                message.getSendTime() + 1L)
                .setTypedText(11, content);
        // Delivered through the normal receive path, so it appears in the chat like an incoming
        // message.
        MessageManager.getInstance().receiveMessage(msg);
    }

    private void notifyNotShareLite(ChatMessage message) {
        UserProfile user = ChatContactCache.getInstance().getRecord(message
                .getSessionId());
        if (user == null) {
            return;
        }
        String content = AppContext.get().getString(
                R.string.chat_send_not_share_lite_user);
        ChatMessage msg = new ChatMessage();
        // Same construction as notifyRejected, but with type 13, which getMessagePreview shows
        // with the default label.
        msg.initBasicWithType(user.uuid, user.uuid, user.uuid, 0,
                message.getSendTime() + 1L)
                .setTypedText(13, content);
        MessageManager.getInstance().receiveMessage(msg);
    }

    private void notifyVerificationNeeded(ChatMessage message) {
        UserProfile user = ChatContactCache.getInstance().getRecord(message
                .getSessionId());
        if (user == null) {
            return;
        }
        // Without a display name no notice is made, because the text begins with that name.
        if (TextUtils.isEmpty(DisplayNameHelper
                .getDisplayName(user))) {
            return;
        }
        // The request label is colored, then inserted as the argument of the verification format
        // string, after the contact's name.
        String requestText = ColorTextUtil.colorText("#47abff",
                AppContext.get().getString(R.string.chat_send_request));
        String content = DisplayNameHelper
                .getDisplayName(user) + " " + AppContext.get()
                .getString(R.string.chat_send_need_verification, requestText);
        ChatMessage msg = new ChatMessage();
        msg.initBasicWithType(user.uuid, user.uuid, user.uuid, 0,
                message.getSendTime() + 1L)
                .setTypedText(11, content);
        MessageManager.getInstance().receiveMessage(msg);
    }
}
