package app.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Finds the record of an installed app by its package name, as the app list builds it; null when
 * no such app is installed.
 */
public final class RecordFinder {

    private RecordFinder() {
    }

    public static AppItem findApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return AppContentProvider.toItem(pm, pm.getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
