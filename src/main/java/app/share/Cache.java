package app.share;

/**
 * String values under keys, each with an optional expiry time; backs {@link Preferences}.
 */
public interface Cache {
    void init(CacheListener listener);

    /** Stores for ttl ms from now; a ttl of 0 or less never expires. */
    boolean put(String key, long ttl, String value);

    /** Stores until the absolute time expiry (ms); 0 never expires. */
    boolean putWithExpiry(String key, long expiry, String value);

    String get(String key, String def);

    void remove(String key);
}
