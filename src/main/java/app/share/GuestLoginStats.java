package app.share;

import android.content.Context;

import java.util.HashMap;

/**
 * Reports how long the automatic guest sign-in at start took.
 */
public final class GuestLoginStats {

    private GuestLoginStats() {
    }

    public static void reportDuration(Context context, long millis) {
        HashMap<String, String> params = new HashMap<>();
        params.put("duration", String.valueOf(millis));
        StatsReporter.onEvent(context, "GuestLogin_Duration", params);
    }
}
