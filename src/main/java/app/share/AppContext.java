package app.share;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds the application Context, set once at start by the Application, and an in-memory object
 * store: screens hand objects to each other by putting them here and passing the returned key in
 * their arguments; the receiver reads the object back with that key. Named values (events,
 * services, pending state) are stored under the caller's own key.
 */
public final class AppContext {

    private static volatile Context context;
    private static final Map<String, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong nextKey = new AtomicLong();

    private AppContext() {
    }

    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }

    public static Context getApp() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    // ---- objects handed over by key ----

    /** Stores the object and returns the key to read it back with; null stores nothing. */
    public static String putObject(Object obj) {
        if (obj == null) {
            return null;
        }
        String key = "obj_" + nextKey.incrementAndGet() + "_" + System.identityHashCode(obj);
        objects.put(key, obj);
        return key;
    }

    public static String put(Object obj) {
        return putObject(obj);
    }

    public static String toJson(Object obj) {
        return putObject(obj);
    }

    public static String serialize(Object obj) {
        return putObject(obj);
    }

    public static String storeObject(Object obj) {
        return putObject(obj);
    }

    public static String saveFragment(Object fragment) {
        return putObject(fragment);
    }

    /** The object stored under the key, or null. */
    public static Object getObject(String key) {
        return key == null ? null : objects.get(key);
    }

    public static Object get(String key) {
        return getObject(key);
    }

    public static Object fromJson(String key) {
        return getObject(key);
    }

    public static Object deserialize(String key) {
        return getObject(key);
    }

    public static Object parse(String key) {
        return getObject(key);
    }

    public static Object parseMessage(String key) {
        return getObject(key);
    }

    public static Object restoreObject(String key) {
        return getObject(key);
    }

    public static Object getSharedObject(String key) {
        return getObject(key);
    }

    public static Object loadFragment(String key) {
        return getObject(key);
    }

    public static Object unwrap(String key) {
        return getObject(key);
    }

    // ---- values under the caller's own key ----

    public static void put(String key, Object value) {
        if (value == null) {
            objects.remove(key);
        } else {
            objects.put(key, value);
        }
    }

    public static void putService(String key, Object service) {
        put(key, service);
    }

    public static Object getService(String key) {
        return getObject(key);
    }

    public static void sendEvent(String key, Object value) {
        put(key, value);
    }

    public static void removeEvent(String key) {
        objects.remove(key);
    }
}
