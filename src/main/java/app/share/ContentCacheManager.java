package app.share;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded content groups by "type/id", kept until the content manager is released or the apps on
 * the phone change.
 */
public final class ContentCacheManager {
    private static final Map<String, BaseItem> CACHE = new HashMap<String, BaseItem>();

    private ContentCacheManager() {
    }

    static String key(MediaType type, String id) {
        return type + "/" + id;
    }

    public static synchronized BaseItem get(MediaType type, String id) {
        return CACHE.get(key(type, id));
    }

    public static synchronized void put(BaseItem container) {
        CACHE.put(key(container.getMediaType(), container.getId()), container);
    }

    public static synchronized void clear() {
        CACHE.clear();
    }
}
