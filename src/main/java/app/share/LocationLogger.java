package app.share;

import java.util.HashMap;

/**
 * Logs and reports how a location lookup ended: how the location was found, from which provider
 * and how long it took.
 */
public final class LocationLogger {

    private LocationLogger() {
    }

    public static void logResult(LocationFixType fixType, String provider, long duration) {
        Logger.debug("SZ.Location", "result: " + fixType + ", provider: " + provider + ", duration: " + duration);
        HashMap<String, String> params = new HashMap<>();
        params.put("fix_type", String.valueOf(fixType));
        params.put("provider", provider);
        params.put("duration", String.valueOf(duration));
        StatsReporter.onEvent(AppContext.get(), "Location_Result", params);
    }
}
