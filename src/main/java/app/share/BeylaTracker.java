package app.share;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the Beyla analytics channel: no Beyla service is reachable here, so pages and
 * events are written to the log together with the device id, user id and promotion channel
 * that the app sets.
 */
public class BeylaTracker extends AnalyticsChannel {

    private static final String TAG = "BeylaTracker";
    private static volatile String deviceId;
    private static volatile String userId;
    private static volatile String channel;

    private final String appToken;

    public BeylaTracker(Context context, String appToken, boolean trackPage, boolean trackEvent) {
        super(trackPage, trackEvent);
        this.appToken = appToken;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** The promotion channel the app was installed through. */
    public static void setChannel(Context context, String name) {
        channel = name;
        Logger.info(TAG, "channel = " + name);
    }

    private void log(String what) {
        Logger.debug(TAG, what + " [device=" + deviceId + ", user=" + userId + ", channel=" + channel
                + (appToken != null ? ", app=" + appToken : "") + "]");
    }

    @Override
    public void init(Context context) {
        log("PageIn " + context.getClass().getName());
    }

    @Override
    public void onResume(Context context) {
        log("PageOut " + context.getClass().getName());
    }

    @Override
    public void onPageStart(Context context, String className) {
        log("PageStart " + className);
    }

    @Override
    public void onPageEnd(Context context, String className) {
        log("PageEnd " + className);
    }

    @Override
    public void onEvent(Context context, String eventId, String label) {
        log("Event " + eventId + (label != null ? " label=" + label : ""));
    }

    @Override
    public void onEventWithParams(Context context, String eventId, HashMap<String, String> params) {
        log("Event " + eventId + " " + params);
    }

    @Override
    public void reportException(Context context, Throwable t) {
        Logger.warn(TAG, "exception reported", t);
    }

    @Override
    public void flush() {
    }
}
