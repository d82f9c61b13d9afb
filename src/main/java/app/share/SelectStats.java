package app.share;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Reports what the user picked on the content screen.
 */
public final class SelectStats {

    private SelectStats() {
    }

    public static final class Collector {

        private Collector() {
        }

        /** The number of picked items, and whether they were sent. */
        public static void collectSelect(Context context, List<? extends ContentEntry> items, boolean sent) {
            HashMap<String, String> params = new HashMap<>();
            params.put("count", String.valueOf(items == null ? 0 : items.size()));
            params.put("sent", String.valueOf(sent));
            StatsReporter.onEvent(context, "Content_Select", params);
        }

        public static void collectSearch() {
            StatsReporter.onEvent(AppContext.get(), "Content_Search");
        }
    }
}
