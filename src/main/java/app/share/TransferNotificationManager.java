/*
 * Turns file upload and download events from TransTaskManager into Android notifications. A
 * listener registered in the private constructor passes media transfers, other than types 1 and 2,
 * to onTransferChanged. That method sorts each task into an active list or a failed or finished
 * map, split by isSendPending. It then redraws the two ongoing progress notifications (263 for
 * uploads, 264 for downloads) and posts result notices, clearing each map once it has been
 * reported. FINISHED and REMOVED events are handed to TaskRunner.schedule instead of being handled
 * at once. Thumbnails are loaded afterwards into the already built progress notification.
 */
package app.share;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.widget.RemoteViews;

import android.support.v4.app.NotificationCompat;

import com.blizchat.R;
import com.meldalia.imt.download.TransferCenterActivity;
import com.meldalia.imt.download.TransferringActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.bumptech.glide.request.target.NotificationTarget;

/**
 * Shows progress and result notifications for file uploads and downloads.
 */
public class TransferNotificationManager {

    /**
     * Channel id shared by progress and result notifications; created silent by createChannel.
     */
    private static final String CHANNEL_WE_SHARE = "WeShare";
    /**
     * Every completed-download notice uses this one id, so a new notice replaces the previous one.
     */
    private static final long DOWNLOAD_COMPLETED_NOTIFICATION_ID = 265L;

    // --- Singleton ---
    private static TransferNotificationManager instance;

    /**
     * Tasks are kept in the order they were added; buildProgressNotification always shows the
     * first one, while the size sets the count.
     */
    private ArrayList<ChatMessage> uploadTasks = new ArrayList<ChatMessage>();
    private ArrayList<ChatMessage> downloadTasks = new ArrayList<ChatMessage>();

    /**
     * Keyed by message id, so repeated FAILED events for one task are stored only once until the
     * map is cleared.
     */
    private Map<Long, ChatMessage> failedUploads = new ConcurrentHashMap<Long, ChatMessage>();
    private Map<Long, ChatMessage> failedDownloads = new ConcurrentHashMap<Long, ChatMessage>();
    private Map<Long, ChatMessage> finishedDownloads = new ConcurrentHashMap<Long, ChatMessage>();

    /**
     * Keys for ViewUtils, one per queue, so upload and download redraws are throttled
     * independently.
     */
    private ChatMessage uploadThrottle = new ChatMessage();
    private ChatMessage downloadThrottle = new ChatMessage();

    /**
     * Used for channels and for the ids 263, 264, 265 and the per-result ids.
     */
    private NotificationManager notificationManager;

    // -----------------------------------------------------------------------
    //  Constructor
    // -----------------------------------------------------------------------
    private TransferNotificationManager() {
        notificationManager = (NotificationManager) AppContext.get()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The listener field is initialized before this body runs, so a non-null listener is
        // registered.
        TransTaskManager.getInstance().addListener(transferListener);
    }

    // -----------------------------------------------------------------------
    //  Public API
    // -----------------------------------------------------------------------

    public static TransferNotificationManager getInstance() {
        // The first call builds the instance and starts listening to TransTaskManager.
        if (instance == null) {
            synchronized (TransferNotificationManager.class) {
                if (instance == null) {
                    instance = new TransferNotificationManager();
                }
            }
        }
        return instance;
    }

    // -----------------------------------------------------------------------
    //  Transfer listener
    // -----------------------------------------------------------------------

    private TransListener transferListener = new TransListener() {
        @Override
        public void onChange(TransListener.EventType state,
                             ChatMessage message, int index) {
            // Types 2 and 1 and non-media messages are dropped before any bookkeeping.
            if (message.getType() == 2) {
                return;
            }
            if (message.getType() == 1) {
                return;
            }
            if (!message.isMediaType()) {
                return;
            }
            onTransferChanged(state, message, index);
        }
    };

    private void onTransferChanged(TransListener.EventType state,
                                   ChatMessage task, int index) {
        // PROGRESS and STARTED only fill the lists; the redraw below decides whether anything is
        // shown.
        switch (state) {
            case PROGRESS:
            case STARTED:
                if (task.getType() == 2) {
                    break;
                }
                // isSendPending marks an upload; otherwise the task counts as a download. The
                // contains checks keep repeated events from adding a task twice.
                if (task.isSendPending()) {
                    if (!uploadTasks.contains(task)) {
                        uploadTasks.add(task);
                    }
                } else {
                    if (!downloadTasks.contains(task)) {
                        downloadTasks.add(task);
                    }
                }
                break;

            case FAILED:
                // True for uploads, choosing failedUploads; downloads go to failedDownloads.
                boolean failed = task.isSendPending();
                Map<Long, ChatMessage> target = failed ?
                        failedUploads : failedDownloads;
                if (!target.containsKey(task.getMessageId())) {
                    target.put(task.getMessageId(), task);
                }
                break;

            case PAUSED:
            case REMOVED:
            case FINISHED:
                // A FINISHED download is recorded for the completion notice only when its transfer
                // status reports isStoppedManually.
                if (state == TransListener.EventType.FINISHED
                        && !task.isSendPending()
                        && task.getTranStatus().isStoppedManually()) {
                    if (!finishedDownloads.containsKey(task.getMessageId())) {
                        finishedDownloads.put(task.getMessageId(), task);
                    }
                }
                // && binds tighter than ||, so this reads as (FINISHED and isStoppedManually) or
                // PAUSED or REMOVED. A FINISHED task without that status stays in its list.
                if (state == TransListener.EventType.FINISHED
                        && task.getTranStatus().isStoppedManually()
                        || state == TransListener.EventType.PAUSED
                        || state == TransListener.EventType.REMOVED) {
                    if (task.isSendPending()) {
                        uploadTasks.remove(task);
                    } else {
                        downloadTasks.remove(task);
                    }
                }
                break;

            // Any other state returns without redrawing or posting results.
            default:
                return;
        }

        // FINISHED and REMOVED are passed to TaskRunner.schedule with the values 0 and 2000 rather
        // than run at once; state and task are captured for the callback.
        if (state == TransListener.EventType.FINISHED
                || state == TransListener.EventType.REMOVED) {
            TaskRunner.schedule(new TaskRunner.TaskCallback() {
                @Override
                public void execute(Exception e) {
                    updateNotifications(state);
                    notifyTransferResult(task, index);
                }
            }, 0L, 2000L);
        } else {
            // The progress redraw comes before the result notices in both branches.
            updateNotifications(state);
            notifyTransferResult(task, index);
        }
    }

    /**
     * An empty queue always cancels its notification, whatever the state. A non-empty queue is
     * redrawn only on PROGRESS, and only when ViewUtils allows it for the 1500 value, so a
     * STARTED event alone posts no progress notification.
     */
    private void updateNotifications(TransListener.EventType state) {
        // Upload summary
        if (uploadTasks.size() == 0) {
            // 263 is the upload id used by showProgressNotification and by loadItemIcon's
            // NotificationTarget.
            notificationManager.cancel(263);
        } else if (state == TransListener.EventType.PROGRESS
                && !ViewUtils.isThrottled(uploadThrottle, "sending", 1500L)) {
            showProgressNotification(263L);
        }

        // Download summary
        if (downloadTasks.size() == 0) {
            // 264 is the matching download id.
            notificationManager.cancel(264);
        } else if (state == TransListener.EventType.PROGRESS
                && !ViewUtils.isThrottled(downloadThrottle, "downloading", 1500L)) {
            showProgressNotification(264L);
        }
    }

    // -----------------------------------------------------------------------
    //  Internal helpers
    // -----------------------------------------------------------------------

    private void showProgressNotification(long notificationId) {
        // An analytics event is logged on every redraw that gets past the throttle.
        reportEvent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }
        // Id 263 selects the upload queue; any other id selects the download queue.
        Notification notification = buildProgressNotification(
                AppContext.get(),
                notificationId == 263L);
        // Nothing to show: the queue's first task is already complete.
        if (notification == null) {
            return;
        }
        // Plain assignment replaces every flag the builder set, leaving only no-clear and
        // auto-cancel. Swiping does not dismiss the notification, but tapping it does.
        notification.flags = Notification.FLAG_NO_CLEAR
                | Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify((int) notificationId, notification);
    }

    private void notifyTransferResult(ChatMessage task, int index) {
        // Type 6 is a folder: a photo folder reports only when its status is isStoppedManually,
        // under the folder name. Other folders report the entry at index under id messageId +
        // index + 1; for example message 500 with index 2 uses 503.
        if (task.getType() == 6) {
            if (task.getFolderInfo().getType() == MediaType.PHOTO) {
                if (task.getTranStatus().isStoppedManually()) {
                    showResultNotifications(
                            task.getMessageId(),
                            task.getFolderInfo().getName());
                }
            } else {
                FileEntry entry = task.getFileAt(index);
                showResultNotifications(
                        task.getMessageId() + index + 1L,
                        entry.getTitle());
            }
        } else {
            // Every other type reports under its message id with the file's title.
            showResultNotifications(
                    task.getMessageId(),
                    task.getFileInfo().getTitle());
        }
    }

    /**
     * The maps are only checked for being non-empty. However many entries they hold, one notice is
     * posted, naming only the passed fileName, and the map is then cleared.
     */
    private void showResultNotifications(long notificationId, String fileName) {
        // Show failed downloads
        if (failedDownloads.size() != 0) {
            String content = AppContext.get().getResources()
                    .getString(R.string.trans_download_fail, fileName);
            showSummaryNotification(content, "", notificationId, true, false);
            failedDownloads.clear();
        }
        // Show failed uploads
        if (failedUploads.size() != 0) {
            String content = AppContext.get().getResources()
                    .getString(R.string.trans_upload_fail, fileName);
            showSummaryNotification(content, "", notificationId, true, false);
            failedUploads.clear();
        }
        // Show completed downloads — tap to open transfer center
        if (finishedDownloads.size() != 0) {
            // Completed downloads open the transfer center and always reuse id 265.
            String content = AppContext.get().getResources()
                    .getString(R.string.trans_download_complete);
            long centerNotificationId = DOWNLOAD_COMPLETED_NOTIFICATION_ID;
            showSummaryNotification(content, "", centerNotificationId, true, true);
            finishedDownloads.clear();
        }
    }

    // -----------------------------------------------------------------------
    //  Notification builders
    // -----------------------------------------------------------------------

    private void showSummaryNotification(String title, String text,
                                         long notificationId, boolean useBigText, boolean openTransferCenter) {
        // An analytics event is logged for every summary notice.
        reportEvent();
        // Completed downloads open the transfer center; failures open the transferring screen.
        Intent intent = openTransferCenter ?
                createTransferCenterIntent(AppContext.get()) :
                createTransferringIntent(AppContext.get());
        // A time-based request code keeps each PendingIntent separate so that FLAG_UPDATE_CURRENT
        // does not rewrite an earlier one.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                AppContext.get(), requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }
        // The title string is the content the notice shows; see buildSummaryNotification.
        Notification notification = buildSummaryNotification(
                CHANNEL_WE_SHARE,
                title,
                text,
                pendingIntent,
                useBigText);
        notificationManager.notify((int) notificationId, notification);
    }

    /**
     * Builds the ongoing notification for the upload or download queue,
     * showing the first queued task.
     */
    private Notification buildProgressNotification(Context context, boolean isUpload) {
        // Returns null for an empty queue, and also when the first task is stopped, because both
        // item builders return null then.
        ArrayList<ChatMessage> tasks = isUpload ? uploadTasks : downloadTasks;
        if (tasks.isEmpty()) {
            return null;
        }
        // The count decides between the single and multi layouts; only the first task's details
        // are shown.
        int taskCount = tasks.size();
        ChatMessage task = tasks.get(0);
        if (task == null) {
            return null;
        }

        // Two separate RemoteViews are built from the same data, one for the expanded view and one
        // for the collapsed view.
        RemoteViews bigView = buildItemViews(context, taskCount, task);
        RemoteViews smallView = buildItemViews(context, taskCount, task);
        if (bigView == null || smallView == null) {
            return null;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.get(), CHANNEL_WE_SHARE);
        builder.setOngoing(false);
        String title = context.getResources().getString(
                R.string.common_content_transferring);
        builder.setTicker(title);
        builder.setSmallIcon(R.drawable.notification_small_icon);
        builder.setAutoCancel(false);
        // -4 is ~3 in two's complement: every default with DEFAULT_SOUND (1) and DEFAULT_VIBRATE
        // (2) cleared, so only lights and the other bits stay set.
        builder.setDefaults(-4);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Request code 0 is fixed, so each redraw updates the same PendingIntent that opens the
        // transferring screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                AppContext.get(), 0,
                createTransferringIntent(AppContext.get()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setCustomBigContentView(bigView);
        builder.setCustomContentView(smallView);

        // The icons are loaded after build because NotificationTarget needs the built notification
        // to repost it when the image arrives.
        Notification notification = builder.build();
        loadItemIcon(context, notification, bigView, task);
        loadItemIcon(context, notification, smallView, task);
        return notification;
    }

    private void loadItemIcon(final Context context,
                              final Notification notification,
                              final RemoteViews views,
                              final ChatMessage task) {
        // Icon loading runs later through TaskRunner.post, not inside this call.
        TaskRunner.post(new TaskRunner.TaskCallback() {
            @Override
            public void execute(Exception e) {
                // Glide's NotificationTarget puts the loaded image into item_img and reposts the
                // notification under 263 for uploads or 264 for downloads, matching the id used by
                // showProgressNotification.
                NotificationTarget callback = new NotificationTarget(
                        AppContext.get(),
                        R.id.item_img,
                        views,
                        notification,
                        task.isSendPending() ? 263 : 264);
                // A folder gets the video placeholder first, then its preview thumbnail replaces
                // it once loaded.
                if (task.getType() == 6) {
                    views.setImageViewResource(R.id.item_img,
                            R.drawable.common_video_default_icon);
                    ImageLoadHelper.loadUrlIntoTarget(context,
                            task.getFolderInfo().getPreviewThumb(), callback);
                } else {
                    // A file gets a type icon first; the preview image loaded from its URL
                    // replaces it when ready.
                    int drawableId = FileIconLoader.getIconRes(task.getFileInfo());
                    // Type 4 always gets the video placeholder instead of FileIconLoader's icon.
                    if (task.getType() == 4) {
                        drawableId = R.drawable.common_video_default_icon;
                    }
                    views.setImageViewResource(R.id.item_img, drawableId);
                    ImageLoadHelper.loadUrlIntoTarget(context,
                            task.getFileInfo().getPreviewUrl(), callback);
                }
            }
        });
    }

    private RemoteViews buildItemViews(Context context,
                                       int taskCount, ChatMessage task) {
        // Exactly one task uses the single layout; two or more use the multi layout with the
        // count.
        if (taskCount == 1) {
            return buildSingleItemViews(context, task);
        }
        return buildMultiItemViews(context, task, taskCount);
    }

    /**
     * Build RemoteViews for a single transfer task.
     */
    private RemoteViews buildSingleItemViews(Context context, ChatMessage task) {
        // Returns null when the task is stopped, which makes buildProgressNotification post
        // nothing.
        if (task != null && !task.getTranStatus().isStoppedManually()) {
            String prefix = task.isSendPending()
                    ? context.getResources().getString(R.string.common_content_sending)
                    : context.getResources().getString(R.string.common_content_downloading);
            prefix += ": ";

            // A folder takes its progress from the transfer status and the message size, using the
            // folder layout.
            if (task.getType() == 6) {
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.notification_folder_layout);
                views.setTextViewText(R.id.item_title,
                        prefix + task.getFolderInfo().getName());
                long transferred = task.getTranStatus().transferred;
                long total = task.getSize();
                int progress = 0;
                // The percentage stays 0 when the total is 0, which avoids dividing by zero.
                // Example: 250 of 1000 bytes gives 25.
                if (total > 0L) {
                    progress = (int) (100L * transferred / total);
                }
                views.setTextViewText(R.id.item_size,
                        NumberFormatter.formatSize(
                                context, transferred)
                                + "/" + NumberFormatter.formatSize(context, total));
                views.setProgressBar(R.id.item_progress, 100, progress, false);
                long speed = task.getTranStatus().speed;
                // A speed of 0 or less shows the waiting label instead of a rate.
                String speedText = speed > 0L ?
                        NumberFormatter.formatSize(context, speed).concat("/s") :
                        context.getString(R.string.download_waiting);
                views.setTextViewText(R.id.item_speed, speedText);

                // A light title color means a dark background, so the title is set to white.
                if (isDarkTheme(context)) {
                    views.setTextColor(R.id.item_title,
                            context.getResources().getColor(R.color.common_textcolor_ffffff));
                }
                return views;
            } else {
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.notification_trans_file_layout);
                views.setTextViewText(R.id.item_title,
                        prefix + task.getFileInfo().getTitle());
                // A file takes its progress and length from the file info rather than the transfer
                // status.
                long transferred = task.getFileInfo().getProgress();
                long total = task.getFileInfo().getLength();
                int progress = 0;
                if (total > 0L) {
                    progress = (int) (100L * transferred / total);
                }
                views.setTextViewText(R.id.item_size,
                        NumberFormatter.formatSize(
                                context, transferred)
                                + "/" + NumberFormatter.formatSize(context, total));
                views.setProgressBar(R.id.item_progress, 100, progress, false);
                long speed = task.getTranStatus().speed;
                String speedText = speed > 0L ?
                        NumberFormatter.formatSize(context, speed).concat("/s") :
                        context.getString(R.string.download_waiting);
                views.setTextViewText(R.id.item_speed, speedText);

                if (isDarkTheme(context)) {
                    views.setTextColor(R.id.item_title,
                            context.getResources().getColor(R.color.common_textcolor_ffffff));
                }
                return views;
            }
        }
        return null;
    }

    /**
     * Build RemoteViews for multiple simultaneous transfer tasks.
     */
    private RemoteViews buildMultiItemViews(Context context, ChatMessage task, int index) {
        if (task != null && !task.getTranStatus().isStoppedManually()) {
            String prefix = task.isSendPending()
                    ? context.getResources().getString(R.string.common_content_sending)
                    : context.getResources().getString(R.string.common_content_downloading);
            prefix += ": ";

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.notification_multiple_trans_layout);
            views.setTextViewText(R.id.item_num,
                    String.valueOf(index));
            // The arrow image shows the direction: upload when isSendPending, download otherwise.
            views.setImageViewResource(R.id.transfer_img,
                    task.isSendPending()
                            ? R.drawable.notification_upload
                            : R.drawable.notification_download);

            if (isDarkTheme(context)) {
                views.setTextColor(R.id.item_title,
                        context.getResources().getColor(R.color.common_textcolor_ffffff));
            }

            // Same per-type progress, size and speed logic as buildSingleItemViews, but in the
            // multi layout.
            if (task.getType() == 6) {
                views.setTextViewText(R.id.item_title,
                        prefix + task.getFolderInfo().getName());
                long transferred = task.getTranStatus().transferred;
                long total = task.getSize();
                int progress = 0;
                if (total > 0L) {
                    progress = (int) (100L * transferred / total);
                }
                views.setTextViewText(R.id.item_size,
                        NumberFormatter.formatSize(
                                context, transferred)
                                + "/" + NumberFormatter.formatSize(context, total));
                views.setProgressBar(R.id.item_progress, 100, progress, false);
                long speed = task.getTranStatus().speed;
                String speedText = speed > 0L ?
                        NumberFormatter.formatSize(context, speed).concat("/s") :
                        context.getString(R.string.download_waiting);
                views.setTextViewText(R.id.item_speed, speedText);
            } else {
                views.setTextViewText(R.id.item_title,
                        prefix + task.getFileInfo().getTitle());
                long transferred = task.getFileInfo().getProgress();
                long total = task.getFileInfo().getLength();
                int progress = 0;
                if (total > 0L) {
                    progress = (int) (100L * transferred / total);
                }
                views.setTextViewText(R.id.item_size,
                        NumberFormatter.formatSize(
                                context, transferred)
                                + "/" + NumberFormatter.formatSize(context, total));
                views.setProgressBar(R.id.item_progress, 100, progress, false);
                long speed = task.getTranStatus().speed;
                String speedText = speed > 0L ?
                        NumberFormatter.formatSize(context, speed).concat("/s") :
                        context.getString(R.string.download_waiting);
                views.setTextViewText(R.id.item_speed, speedText);
            }
            return views;
        }
        return null;
    }

    // -----------------------------------------------------------------------
    //  Utility helpers
    // -----------------------------------------------------------------------

    private static boolean isDarkTheme(Context context) {
        // Reads the text color of the NotificationStyle_Title style.
        TypedArray array = context.obtainStyledAttributes(
                R.style.NotificationStyle_Title,
                new int[]{android.R.attr.textColor});
        ColorStateList colorStateList = array.getColorStateList(0);
        array.recycle();
        // A missing color becomes 0 (black), which gives luminance 0 and returns false.
        int textColor = colorStateList != null ? colorStateList.getDefaultColor() : 0;
        // Luminance of the notification title color; a light title means a dark background
        return (int) (((16711680 & textColor) >> 16) * 0.299
                + ((65280 & textColor) >> 8) * 0.587
                + (textColor & 255) * 0.114) > 128;
    }

    /**
     * Created once with lights, vibration and sound all off; the early return leaves an existing
     * channel unchanged.
     */
    private void createChannel(NotificationManager nm) {
        NotificationChannel existing = nm.getNotificationChannel(CHANNEL_WE_SHARE);
        if (existing != null) {
            return;
        }
        CharSequence channelName = AppContext.get().getString(
                R.string.notification_trans_name);
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_WE_SHARE, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(AppContext.get().getString(
                R.string.notification_trans_description));
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setSound(null, null);
        nm.createNotificationChannel(channel);
    }

    /**
     * setDefaults(0) turns off sound, vibration and lights. The title is used as content text and
     * no content title is set, and the bigText flag only sets auto-cancel.
     */
    private static Notification buildSummaryNotification(String channelId,
                                                         String title,
                                                         String text,
                                                         PendingIntent pendingIntent,
                                                         boolean bigText) {
        return new NotificationCompat.Builder(AppContext.get(), channelId)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setLargeIcon(BitmapUtils
                        .fromResource(R.drawable.ic_launcher))
                .setAutoCancel(bigText)
                .setContentIntent(pendingIntent)
                .setDefaults(0)
                .setContentText(title)
                .build();
    }

    /**
     * Opens the transfer center, marked with the notification source.
     */
    private Intent createTransferCenterIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TransferCenterActivity.class);
        intent.putExtra("key_from_source", "notification");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Opens the transferring screen; used by failure notices and by the progress notification.
     */
    private Intent createTransferringIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TransferringActivity.class);
        intent.putExtra("key_from_source", "notification");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Logs the same analytics event path as the chat notifications.
     */
    private void reportEvent() {
        Analytics.showNotification(EventBuilder.of("/Notification")
                .append("/0")
                .append("/0")
                .build(), null, null);
    }
}
