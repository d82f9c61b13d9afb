package app.share;

import android.content.Context;

/**
 * Stand-in for crash reporting: no crash service is reachable here, so an uncaught exception is
 * written to the log (with the kits the app passed) before the previous handler gets it as
 * usual.
 */
public final class CrashReporter {

    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static void init(Context context, Object... kits) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final int kitCount = kits == null ? 0 : kits.length;
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Logger.error(TAG, "uncaught in " + thread.getName() + " (" + kitCount + " kit(s))", error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
