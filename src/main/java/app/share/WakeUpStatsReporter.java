/*
 * Reports at most one wake-up event per process, and only when the call comes within one second of
 * process start and the cloud config allows it.
 */
package app.share;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

public class WakeUpStatsReporter {

    private static String TAG = "WakeUpStats";

    /**
     * Set before any check, so later calls return early even if the first one reported nothing.
     */
    private static volatile boolean mStatsReported = false;

    private static volatile boolean mConfigLoaded = false;

    private static volatile boolean mStatsAllowed = false;

    /**
     * Process start in elapsed-realtime milliseconds, available from Android 7.0 (API 24); -1
     * means unknown and disables reporting.
     */
    private static long startTime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? android.os.Process.getStartElapsedRealtime() : -1L;

    public static void reportWakeUp(Context context, String portal, String cause) {
        if (mStatsReported) {
            Logger.d(TAG, "have already stats wake up event");
            return;
        } else {
            mStatsReported = true;
        }

        if (!mConfigLoaded) {
            // The config is read once and cached; the default true allows stats when the key is
            // absent.
            mConfigLoaded = true;
            mStatsAllowed = ConfigStore.getBoolean(context, "allow_stats_wakeup", true);
        }

        if (!mStatsAllowed) {
            Logger.d(TAG, "cloud config not allow to stats");
        } else if (-1L != startTime && (SystemClock.elapsedRealtime() - startTime) < 1000L) {
            HashMap<String, String> stats = new HashMap<String, String>();
            if (TextUtils.isEmpty(portal)) {
                return;
            }
            stats.put("portal", portal);
            if (!TextUtils.isEmpty(cause))
                stats.put("cause", cause);
            StatsReporter.onEvent(context, "Alive_WakeUp", stats);
        } else {
            Logger.d(TAG, "Application is already running");
        }
    }
}
