package app.share;

/**
 * App-wide values (flags, counters, small JSON texts) kept in the {@link Cache} that the
 * application hands over at start-up through {@link #init(ImageLoaderConfig)}.
 */
public class Preferences {
    private static Preferences instance;

    private final Cache cache;

    private Preferences(Cache cache) {
        this.cache = cache;
    }

    public static synchronized void init(ImageLoaderConfig config) {
        Cache cache = config.getCache();
        cache.init(null);
        instance = new Preferences(cache);
    }

    /** The store set up by init; before init, one over an {@link ExpiringCache} of its own. */
    public static synchronized Preferences getInstance() {
        if (instance == null) {
            Cache cache = new ExpiringCache(AppContext.get());
            cache.init(null);
            instance = new Preferences(cache);
        }
        return instance;
    }

    public boolean contains(String key) {
        return cache.get(key, null) != null;
    }

    public String getString(String key) {
        return cache.get(key, null);
    }

    /** Stores the value's text form, with no expiry. */
    public void put(String key, Object value) {
        cache.put(key, 0, String.valueOf(value));
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(cache.get(key, null));
    }

    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    public boolean hasFlag(String key) {
        return getBoolean(key);
    }

    /** Clears the flag (SessionFragment resets its sync flags with it on each account change). */
    public void markFlag(String key) {
        cache.remove(key);
    }

    public int getInt(String key, int defValue) {
        String value = cache.get(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** Stores the value until the absolute time expiry (ms). */
    public void putInt(String key, long expiry, int value) {
        cache.putWithExpiry(key, expiry, String.valueOf(value));
    }

    /** Stores the value's text form for the given number of seconds from now. */
    public void putWithExpiry(String key, long seconds, Object value) {
        cache.put(key, seconds * 1000L, String.valueOf(value));
    }

    public long getLong(String key, long defValue) {
        String value = cache.get(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public synchronized void increment(String key) {
        put(key, getInt(key, 0) + 1);
    }
}
