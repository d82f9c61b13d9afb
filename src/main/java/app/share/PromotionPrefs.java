package app.share;

public class PromotionPrefs {
    private static PrefStore getPrefs() {
        // A new store over the "promotion_pref" file on every call.
        return new PrefStore(AppContext.a(), "promotion_pref");
    }

    protected static boolean getFlag(String key, boolean value) {
        return getPrefs().b(key, value);
    }

    protected static boolean isFlagSet(String key) {
        return getPrefs().a(key, false);
    }

    protected static String getRefererInfo() {
        return getPrefs().b("key_promotion_referer_info", "");
    }

    protected static void saveRefererInfo(String refererInfo) {
        getPrefs().a("key_promotion_referer_info", refererInfo);
    }

    protected static long getAppSize() {
        // -1 means no size saved yet, so the first init reads the APK.
        return getPrefs().a("key_promotion_app_size", -1L);
    }

    protected static void saveAppSize(long appSize) {
        getPrefs().b("key_promotion_app_size", appSize);
    }
}
