package app.share;

import android.content.Context;

/**
 * Reports retention: init on the first launch (day 0), init2 when the app is opened again on the
 * next day (day 1).
 */
public final class RetentionHelper {

    private RetentionHelper() {
    }

    public static void init(Context context) {
        StatsReporter.onEvent(context, "App_Retention", "day0");
    }

    public static void init2(Context context) {
        StatsReporter.onEvent(context, "App_Retention", "day1");
    }
}
