package app.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the local source remembers between runs: when each group was last shown loaded, in the
 * "local_content" preferences.
 */
public class LocalContentStore {
    private final SharedPreferences prefs;
    private LocalSource source;

    public LocalContentStore(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("local_content", Context.MODE_PRIVATE);
    }

    public void attachSource(LocalSource source) {
        this.source = source;
    }

    public void markLoaded(MediaType type, String id, long time) {
        prefs.edit().putLong(ContentCacheManager.key(type, id), time).apply();
    }
}
