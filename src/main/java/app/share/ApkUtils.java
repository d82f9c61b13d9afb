package app.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Reads what an APK file that is not installed says about itself.
 */
public final class ApkUtils {

    private ApkUtils() {
    }

    /**
     * The app icon inside the APK at path, or null when the file is no readable APK.
     */
    public static Drawable getApkIcon(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo app = info.applicationInfo;
            // The icon is read from the archive only once its paths point at it.
            app.sourceDir = path;
            app.publicSourceDir = path;
            return app.loadIcon(pm);
        } catch (Exception e) {
            Logger.warn("ApkUtils", "read apk icon failed: " + path + ", " + e);
            return null;
        }
    }
}
