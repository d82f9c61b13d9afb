package app.share;

import android.content.Context;
import android.text.TextUtils;

/**
 * Server-side switches and values (ping addresses, hot app list, analytics switches ...), read
 * from the app's remote configuration with the caller's default when a key is not set.
 */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return RemoteConfig.getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return RemoteConfig.getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return RemoteConfig.getInt(key, defValue);
    }

    /** The value, or null when the key is not set. */
    public static String getString(Context context, String key) {
        return RemoteConfig.getString(key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return RemoteConfig.getString(key, defValue);
    }

    public static boolean hasKey(Context context, String key) {
        return !TextUtils.isEmpty(RemoteConfig.getString(key, null));
    }
}
