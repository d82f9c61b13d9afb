/*
 * Static facade over one PrefStore that is created on the first access and then reused by every
 * getter and setter. The single-argument getters pass fixed defaults to their two-argument forms.
 * incrementCounter combines a read and a write on an int key.
 */
package app.share;

public class PrefsStore {

    private static PrefStore prefs;

    /**
     * Builds the store lazily from the application context, so the context must be available
     * before the first preference call.
     */
    private static PrefStore getPrefs() {
        if (prefs == null) {
            prefs = new PrefStore(AppContext.get());
        }
        return prefs;
    }

    public static boolean hasKey(String key) {
        PrefStore p = getPrefs();
        return p.contains(key);
    }

    public static boolean putBoolean(String name, boolean value) {
        PrefStore p = getPrefs();
        return p.putBoolean(name, value);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    public static boolean getBoolean(String name, boolean defValue) {
        PrefStore p = getPrefs();
        return p.getBoolean(name, defValue);
    }

    public static void putString(String name, String value) {
        PrefStore p = getPrefs();
        p.putString(name, value);
    }

    /**
     * A missing key reads as the empty string.
     */
    public static String getString(String name) {
        return getString(name, "");
    }

    public static String getString(String name, String defValue) {
        PrefStore p = getPrefs();
        return p.getString(name, defValue);
    }

    public static void putInt(String name, int value) {
        PrefStore p = getPrefs();
        p.putInt(name, value);
    }

    /**
     * A missing key reads as 0.
     */
    public static int getInt(String name) {
        return getInt(name, 0);
    }

    public static int getInt(String name, int defValue) {
        PrefStore p = getPrefs();
        return p.getInt(name, defValue);
    }

    public static void putLong(String name, long value) {
        PrefStore p = getPrefs();
        p.putLong(name, value);
    }

    public static long getLong(String name) {
        return getLong(name, 0L);
    }

    public static long getLong(String name, long defValue) {
        PrefStore p = getPrefs();
        return p.getLong(name, defValue);
    }

    /**
     * A missing key counts as 0, so the first call stores and returns 1. If the key already holds
     * 4, the call stores 5 and returns 5.
     */
    public static int incrementCounter(String name) {
        PrefStore p = getPrefs();
        int value = p.getInt(name, 0) + 1;
        p.putInt(name, value);
        return value;
    }

}
