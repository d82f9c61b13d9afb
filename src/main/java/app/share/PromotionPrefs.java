/*
 * Stores promotion data in the preference file promotion_pref: the cached referer JSON, the APK
 * size it was read from, and boolean flags under arbitrary keys. Each call opens a fresh
 * PrefStore.
 */
package app.share;

public class PromotionPrefs {
    private static PrefStore getPrefs() {
        return new PrefStore(AppContext.get(), "promotion_pref");
    }

    /**
     * Flag keys are caller-supplied (entity names) and share the file with the two fixed keys.
     */
    protected static boolean setFlag(String key, boolean value) {
        return getPrefs().putBoolean(key, value);
    }

    protected static boolean isFlagSet(String key) {
        return getPrefs().getBoolean(key, false);
    }

    protected static String getRefererInfo() {
        return getPrefs().getString("key_promotion_referer_info", "");
    }

    protected static void saveRefererInfo(String refererInfo) {
        getPrefs().putString("key_promotion_referer_info", refererInfo);
    }

    /**
     * -1 means no size has been saved yet.
     */
    protected static long getAppSize() {
        return getPrefs().getLong("key_promotion_app_size", -1L);
    }

    protected static void saveAppSize(long appSize) {
        getPrefs().putLong("key_promotion_app_size", appSize);
    }
}
