/*
 * Builds notification channels and compat builders so callers can use the same code on versions
 * with and without channel support.
 */
package app.share;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
    public static NotificationChannel createChannel(String id, String name) {
        return createChannelWithOptions(id, name, false, NotificationManager.IMPORTANCE_LOW, false);
    }

    /**
     * Channels exist only from API 26, so below that null is returned; callers must pass the
     * result to the system only on API 26 or later.
     */
    private static NotificationChannel createChannelWithOptions(String id, String name, boolean lights, int importance, boolean silent) {
        NotificationChannel ch = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            ch = new NotificationChannel(id, name, importance);
            ch.enableLights(lights);
            // Only a silent channel clears its sound; otherwise the system default sound stays.
            if (silent) {
                ch.setSound(null, null);
            }
        }

        return ch;
    }

    public static NotificationCompat.Builder createBuilder(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context, channelId);
        } else {
            return new NotificationCompat.Builder(context);
        }
    }
}
