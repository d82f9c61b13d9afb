package app.share;

import android.content.Context;
import android.os.Build;

/**
 * Makes the app's secondary dex files loadable. The runtimes this app supports (API 21 and up,
 * ART) load every dex file of the APK themselves, so nothing is left to install; an older
 * runtime is only logged, as no legacy multidex loader is part of this build.
 */
public final class MultiDexHelper {

    private MultiDexHelper() {
    }

    public static void install(Context base) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.warn("MultiDexHelper", "legacy multidex is not available on API " + Build.VERSION.SDK_INT);
        }
    }
}
