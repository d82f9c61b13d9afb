package app.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes a value into a named preferences file of a package (this app's own, or one that shares its
 * user id).
 */
public final class PrefsWriter {
    private PrefsWriter() {
    }

    public static boolean putBoolean(Context context, String packageName, String prefsName, String key, boolean value) {
        try {
            Context target = context.getPackageName().equals(packageName)
                    ? context : context.createPackageContext(packageName, 0);
            SharedPreferences prefs = target.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return prefs.edit().putBoolean(key, value).commit();
        } catch (Exception e) {
            Logger.w("PrefsWriter", "cannot write " + prefsName + " of " + packageName + ": " + e);
            return false;
        }
    }
}
