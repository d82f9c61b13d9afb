package app.share;

import android.content.Context;

/**
 * Stand-in for the error-report service: no such service is reachable here, so handled errors
 * are written to the log with what they concern.
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(String message) {
        Logger.warn(TAG, message);
    }

    /** An error about a file, with the place in the code it came from. */
    public static void report(Context context, Object file, Throwable error, String where) {
        Logger.warn(TAG, where + ": " + file, error);
    }
}
