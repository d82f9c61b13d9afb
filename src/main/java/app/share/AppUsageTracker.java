package app.share;

/**
 * Remembers that a received app was used, for the usage report.
 */
public final class AppUsageTracker {

    private AppUsageTracker() {
    }

    public static void mark(AppItem app) {
        StatsReporter.onEvent(AppContext.get(), "Received_AppUsed", app.getPackageName());
    }
}
