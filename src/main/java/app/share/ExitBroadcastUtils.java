package app.share;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Asks every open screen of the app to close: the activities listen for this local broadcast.
 */
public final class ExitBroadcastUtils {

    public static final String ACTION_EXIT = "com.meldalia.action.EXIT_SELF";

    private ExitBroadcastUtils() {
    }

    public static void sendExitBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_EXIT));
    }
}
