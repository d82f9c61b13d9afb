package app.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.util.UUID;

/**
 * Facts about this device: an id that stays the same for the install (the system's Android id,
 * else one made once and kept), and whether windows can draw under a translucent status bar.
 */
public final class DeviceInfo {

    private static final String PREFS = "device_info";
    private static final String KEY_ID = "device_id";
    /** The id some old devices return for every device. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static String deviceId;

    private DeviceInfo() {
    }

    public static synchronized String getDeviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id) || BROKEN_ANDROID_ID.equals(id)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_ID, id).apply();
            }
        }
        deviceId = id;
        return id;
    }

    public static boolean supportsTranslucentStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Adds the flags to the window, and lets it draw under a translucent status bar where the
     * system supports one.
     */
    public static void applyWindowFlags(Window window, int flags) {
        if (window == null) {
            return;
        }
        if (flags != 0) {
            window.addFlags(flags);
        }
        if (supportsTranslucentStatus()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
