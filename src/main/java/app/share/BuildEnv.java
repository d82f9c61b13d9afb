/*
 * Reads build switches: whether the configured server host is the dev one, and the debug-port flag
 * from ConfigStore.
 */
package app.share;

import android.text.TextUtils;

import java.util.Locale;

public class BuildEnv {
    private static String getServerSuffix() {
        String fullHost = ServerConfig.getString("SERVER_HOST");
        // The host is lowercased and prefixed with ":", so "DEV" becomes ":dev" and satisfies
        // isDevServer. An empty or missing host yields "".
        return TextUtils.isEmpty(fullHost) ? "" : ":" + fullHost.toLowerCase(Locale.getDefault());
    }

    public static boolean isDevServer() {
        return TextUtils.equals(getServerSuffix(), ":dev");
    }

    public static boolean isDebugPortEnabled() {
        return ConfigStore.getInstance().getBoolean("debug_port", true);
    }

    public static boolean isDebugPortDefault() {
        // When "debug_port" is unset, isDebugPortEnabled returns true, so the default passed here
        // is false and this returns false. When the key is set, both methods return the stored
        // value.
        return ConfigStore.getInstance().getBoolean("debug_port", Boolean.valueOf(!isDebugPortEnabled()));
    }
}
