/*
 * Stores string values in a CacheStore with an optional expiry time and drops expired ones when
 * they are read. init creates the store, so it must run before put or remove; get catches that
 * failure and returns the default.
 */
package app.share;

import android.content.Context;

public class ExpiringCache implements Cache {

    private final Context context;

    private CacheStore store;

    public ExpiringCache(Context context) {
        this.context = context;
    }

    @Override
    public void init(CacheListener listener) {
        this.store = new CacheStore(this.context);
    }

    @Override
    public boolean put(String key, long ttl, String value) {
        // A positive ttl becomes an absolute time: ttl 5000 at 1,000,000 ms gives 1,005,000. Zero
        // or a negative ttl stores 0, which never expires.
        return putWithExpiry(key, ttl > 0 ? System.currentTimeMillis() + ttl : 0, value);
    }

    @Override
    public boolean putWithExpiry(String key, long expiry, String value) {
        final CacheEntry entry = new CacheEntry();
        entry.key = key;
        entry.value = value;
        entry.expiresAt = expiry;
        return this.store.save(entry);
    }

    @Override
    public String get(String key, String def) {
        try {
            CacheEntry entry = this.store.find(key);
            if (entry == null)
                return def;
            // an expiry of 0 means the entry never expires
            if (entry.expiresAt > System.currentTimeMillis() || entry.expiresAt == 0)
                return entry.value;
            // The read that finds an expired entry deletes it, so it is not returned again.
            this.remove(key);
            return def;
        } catch (Exception ignored) {
            return def;
        }
    }

    @Override
    public void remove(String key) {
        this.store.delete(key);
    }

}
