package app.share;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports how long turning a transfer contact into an account took, and whether it worked.
 */
public final class TransUserStats {

    private TransUserStats() {
    }

    public static void logTiming(Context context, long duration, boolean success) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("result", success ? "success" : "failed");
        params.put("duration", String.valueOf(duration));
        StatsReporter.reportEvent(context, "TransUserCreate", params);
    }
}
