/*
 * Thin click-tracking helpers that write a debug log line and forward to StatsReporter, plus a
 * millisecond duration formatter. FeedTracker and PermissionTracker extend this class, and
 * FeedTracker calls trackClickWithParams without qualifying it.
 */
package app.share;

import android.content.Context;

import java.util.HashMap;

/**
 * 埋点
 *
 */
public class DurationFormatter {

    public static void trackClick(Context context, String page) {
        Logger.debug("UIAnalyticsCommon", "collectOnclick: ");
        StatsReporter.collect(context, page);
    }

    public static void trackClickWithLabel(Context context, String page, String label) {
        Logger.debug("UIAnalyticsCommon", "collectOnclick: " + label);
        StatsReporter.collectWithLabel(context, page, label);
    }

    public static void trackClickWithParams(Context context, String page, HashMap<String, String> params) {
        Logger.debug("UIAnalyticsCommon", "collectOnclick: ");
        StatsReporter.collect(context, page, params);
    }

    /**
     *
     * @param duration ms
     */
    public static String formatDuration(long duration) {
        // Integer division drops the sub-second part before scaling back, so 61500 ms is passed on
        // as 61000 ms. Negative values truncate toward zero.
        long seconds = duration / 1000;
        return  StringFormatter.format(NumberFormatter.formatDuration(seconds * 1000L), new Object[0]);
    }

}
