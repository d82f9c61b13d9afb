package app.share;

import android.content.Context;

/**
 * Stand-in for the plugin loader: this build ships no plugins and no plugin engine, so loading
 * finds nothing and says so in the log.
 */
public final class PluginManager {

    private PluginManager() {
    }

    public static void load(Context context) {
        Logger.info("PluginManager", "no plugins to load for " + context.getPackageName());
    }
}
