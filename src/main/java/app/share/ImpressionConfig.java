/*
 * Holds impression-tracking thresholds read from ConfigStore once, when the class is first
 * initialized, with defaults of 1000 ms, 100 percent and full alpha; later store changes are not
 * picked up.
 */
package app.share;

public class ImpressionConfig {

    private static int minTimeMs = ConfigStore.getInt(AppContext.get(), "imp_track_min_time", 1000);

    private static int minPercent = ConfigStore.getInt(AppContext.get(), "imp_track_min_percent", 100);

    // Stored as a percentage, exposed as an alpha value between 0 and 1.
    private static float minAlpha = ConfigStore.getInt(AppContext.get(), "imp_track_min_alpha", 100) / 100f;

    public static int getMinTimeMs() {
        return minTimeMs;
    }

    public static int getMinPercent() {
        return minPercent;
    }

    public static float getMinAlpha() {
        return minAlpha;
    }
}
