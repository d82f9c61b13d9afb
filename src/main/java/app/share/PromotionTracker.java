package app.share;

import java.util.HashMap;

/**
 * Reports a received app that the user opens, and whether it is one of the apps the app
 * promotes.
 */
public final class PromotionTracker {

    private PromotionTracker() {
    }

    public static void track(AppItem app, boolean promoted) {
        HashMap<String, String> params = new HashMap<>();
        params.put("package", app.getPackageName());
        params.put("promoted", String.valueOf(promoted));
        StatsReporter.onEvent(AppContext.get(), "Received_AppOpen", params);
    }
}
