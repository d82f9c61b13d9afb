/*
 * Shows and cancels the single status notification for a sharing session: hotspot started,
 * waiting, transfer progress and result. Every method posts under the same notification id and
 * PendingIntent request code, so each post replaces the last and a tap brings ShareActivity
 * forward. A static ShareState tracks the phase and is updated inside the TaskRunner callbacks.
 * Guards stop the hotspot and wait messages and cancelNotification once a transfer is under way.
 * All public methods ignore a null context, and the show methods also do nothing when use is
 * false.
 */
package app.share;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.blizchat.R;
import com.meldalia.imt.share.ShareActivity;
import android.support.v4.app.NotificationCompat;

public class ShareNotifier {
    public static void showHotspotNotification(final Context context, final boolean use) {
        if (context == null) return;
        if (!use) return;
        // Ordinals run NONE 0, WAIT 1, TRANSMISSION 2, so this returns only during a transfer,
        // which keeps an idle-phase message from overwriting progress.
        if (currentState.ordinal() > ShareState.WAIT.ordinal())
            return;
        final NotificationCompat.Builder builder = NotificationHelper.createBuilder(context, "share");
        builder.setSmallIcon(R.drawable.notification_small_icon);
        builder.setTicker(context.getString(R.string.share_notification_title_hotspot_started));
        builder.setContentTitle((CharSequence) context.getString(R.string.share_notification_title_hotspot_started));
        builder.setContentText(context.getString(R.string.share_notification_hotspot_started));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // SINGLE_TOP reuses ShareActivity if it is already on top instead of stacking another
        // copy.
        Intent intent = new Intent(context, ShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
        // intent; all the show methods share it.
        final PendingIntent pi = PendingIntent.getActivity(context, 53672839, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        TaskRunner.exec(TaskRunner.LoadMode.SINGLE, new TaskRunner.TaskCallback2() {

            public void callback(Exception e) {
                final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From API 26 a notification without a registered channel is not shown, so the
                // share channel is registered before each post. Registering an existing id again
                // does not create a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel ch = NotificationHelper.createChannel("share", "Transfer Notifications");
                    nm.createNotificationChannel(ch);
                }
                nm.notify(53672839, builder.build());
                // The state changes only once the callback has run, so checks made before then
                // still see the previous phase.
                currentState = ShareState.WAIT;
            }
        });
    }


    /**
     * Declaration order matters because the guards compare ordinals, so a new phase must be
     * inserted where its ordering against the others is correct.
     */
    enum ShareState {
        NONE, WAIT, TRANSMISSION
    }

    private static ShareState currentState = ShareState.NONE;

    /**
     * Same flow and guard as showHotspotNotification, only the texts differ; it also leaves the
     * state at WAIT.
     */
    public static void showWaitNotification(final Context context, final boolean use) {
        if (context == null) return;
        if (!use) return;
        if (currentState.ordinal() > ShareState.WAIT.ordinal())
            return;
        final NotificationCompat.Builder builder = NotificationHelper.createBuilder(context, "share");
        builder.setSmallIcon(R.drawable.notification_small_icon);
        builder.setTicker(context.getString(R.string.share_notification_title_common));
        builder.setContentTitle((CharSequence) context.getString(R.string.share_notification_title_common));
        builder.setContentText(context.getString(R.string.share_notification_wait_transmission));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Intent intent = new Intent(context, ShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pi = PendingIntent.getActivity(context, 53672839, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        TaskRunner.exec(TaskRunner.LoadMode.SINGLE, new TaskRunner.TaskCallback2() {

            public void callback(Exception e) {
                final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel ch = NotificationHelper.createChannel("share", "Transfer Notifications");
                    nm.createNotificationChannel(ch);
                }
                nm.notify(53672839, builder.build());
                currentState = ShareState.WAIT;
            }
        });
    }

    public static void showProgressNotification(final Context context, final boolean use, long total, long valid) {
        if (context == null) return;
        if (!use) return;
        if (currentState.ordinal() > ShareState.TRANSMISSION.ordinal())
            return;
        // A zero total would divide by zero below, so no notification is posted.
        if (total == 0)
            return;
        final NotificationCompat.Builder builder = NotificationHelper.createBuilder(context, "share");
        builder.setSmallIcon(R.drawable.notification_small_icon);
        builder.setTicker(context.getString(R.string.share_notification_title_common));
        builder.setContentTitle((CharSequence) context.getString(R.string.share_notification_title_common));
        // The content text shows the total size formatted by SizeFormatter; the percentage goes in
        // the sub-text.
        builder.setContentText(context.getString(R.string.share_notification_transmission_progress, SizeFormatter.format(total)));
        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 51200 /
        // 2048 = 25, shown as 25%.
        int progress = (int) (valid * 100 / total);
        String content = progress + "%";
        builder.setSubText(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Intent intent = new Intent(context, ShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pi = PendingIntent.getActivity(context, 53672839, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        TaskRunner.exec(TaskRunner.LoadMode.SINGLE, new TaskRunner.TaskCallback2() {

            public void callback(Exception e) {
                final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel ch = NotificationHelper.createChannel("share", "Transfer Notifications");
                    nm.createNotificationChannel(ch);
                }
                nm.notify(53672839, builder.build());
                // Moving to TRANSMISSION blocks later hotspot and wait messages and
                // cancelNotification until scheduleCancel resets the state to NONE.
                currentState = ShareState.TRANSMISSION;
            }
        });
    }


    public static void showResultNotification(final Context context, final boolean use, boolean isSuccess) {
        if (context == null) return;
        if (!use) return;
        if (currentState.ordinal() > ShareState.TRANSMISSION.ordinal())
            return;
        final NotificationCompat.Builder builder = NotificationHelper.createBuilder(context, "share");
        builder.setSmallIcon(R.drawable.notification_small_icon);
        builder.setTicker(context.getString(R.string.share_notification_title_common));
        builder.setContentTitle((CharSequence) context.getString(R.string.share_notification_title_common));
        // Success and failure differ only in the summary text; the notification stays clickable
        // and auto-cancels like the others.
        if (isSuccess) {
            builder.setContentText(context.getString(R.string.share_notification_transmission_summary_success));
        } else {
            builder.setContentText(context.getString(R.string.share_notification_transmission_summary_failure));
        }
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Intent intent = new Intent(context, ShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pi = PendingIntent.getActivity(context, 53672839, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        TaskRunner.exec(TaskRunner.LoadMode.SINGLE, new TaskRunner.TaskCallback2() {

            public void callback(Exception e) {
                final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel ch = NotificationHelper.createChannel("share", "Transfer Notifications");
                    nm.createNotificationChannel(ch);
                }
                nm.notify(53672839, builder.build());
                // The result also leaves the state at TRANSMISSION, so only scheduleCancel can
                // clear it back to NONE.
                currentState = ShareState.TRANSMISSION;
            }
        });
    }

    /**
     * Unlike cancelNotification, this cancel is unconditional: it clears the notification and
     * resets the state to NONE whatever the current phase, through TaskRunner with the extra
     * arguments 0 and 1000.
     */
    public static void scheduleCancel(final Context context) {
        if (context == null) return;
        TaskRunner.exec(TaskRunner.LoadMode.SINGLE, new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(53672839);
                currentState = ShareState.NONE;
            }
        }, 0, 1000);
    }

    /**
     * Cancels only in the NONE or WAIT phase, leaving progress and result notifications for
     * scheduleCancel.
     */
    public static void cancelNotification(final Context context) {
        if (context == null) return;
        if (currentState.ordinal() > ShareState.WAIT.ordinal())
            return;
        TaskRunner.exec(TaskRunner.LoadMode.SINGLE, new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                // Checked again inside the callback so that a transfer that reached TRANSMISSION
                // after scheduling is not cancelled.
                if (currentState.ordinal() > ShareState.WAIT.ordinal())
                    return;
                final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(53672839);
                currentState = ShareState.NONE;
            }
        });
    }
}
