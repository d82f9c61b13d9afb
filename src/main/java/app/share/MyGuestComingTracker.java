package app.share;

import java.util.LinkedHashMap;

/**
 * Analytics stand-in: reports, through StatsReporter, that a guest (local id) signed in and its
 * data moved to the account's uuid.
 */
public final class MyGuestComingTracker {

    private MyGuestComingTracker() {
    }

    public static void migrate(long guestId, long uuid) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("from", String.valueOf(guestId));
        params.put("to", String.valueOf(uuid));
        StatsReporter.onEvent(AppContext.get(), "Guest_Coming", params);
    }
}
