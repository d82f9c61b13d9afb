package app.share;

import android.content.Context;

import java.io.File;

/**
 * Names of the app's folders on storage.
 */
public final class AppPaths {

    private AppPaths() {
    }

    /** The name of the app's root folder on storage (the last segment of its path). */
    public static String getRootDirName(Context context) {
        return new File(AppState.getInstance().getStoragePath()).getName();
    }
}
