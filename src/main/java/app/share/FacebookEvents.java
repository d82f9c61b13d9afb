package app.share;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Facebook app-events client: the Facebook SDK is not part of this build, so
 * the events the app logs are written to the log.
 */
public final class FacebookEvents {

    private static final String TAG = "FacebookEvents";
    private static volatile boolean initialized;

    private FacebookEvents() {
    }

    public static void init(Context context) {
        initialized = true;
        Logger.debug(TAG, "initialized for " + context.getPackageName());
    }

    public static FacebookEvents create(Context context) {
        return new FacebookEvents();
    }

    public void logEvent(String name) {
        logEvent(name, null);
    }

    public void logEvent(String name, Bundle params) {
        Logger.debug(TAG, (initialized ? "" : "(not initialized) ") + name + (params != null ? " " + params : ""));
    }
}
