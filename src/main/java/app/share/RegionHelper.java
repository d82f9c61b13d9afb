/*
 * Picks locale-dependent resources and a share domain, gates a feature on config and API level,
 * and works out the app data directory relative to an external storage root.
 */
package app.share;

import android.content.Context;
import android.os.Build;

import com.blizchat.R;

import java.io.File;
import java.util.Locale;

public final class RegionHelper {

    private static Context appContext;

    public static boolean isDebug() {
        return Logger.debugEnabled;
    }

    public static int getInviteQrcodeRes() {
        // getLanguage returns only the language code, so "zh" covers every Chinese locale; the
        // longer forms are accepted as well.
        String language = Locale.getDefault().getLanguage();
        if (!language.equalsIgnoreCase("zh") && !language.equalsIgnoreCase("zh_CN")
                && !language.equalsIgnoreCase("zh_TW") && !language.equalsIgnoreCase("zh_HK")) {
            return R.drawable.invite_qrcode_com;
        }
        return R.drawable.invite_qrcode_cn;
    }

    public static String getShareDomain() {
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("zh") || language.equalsIgnoreCase("zh_CN")
                || language.equalsIgnoreCase("zh_TW") || language.equalsIgnoreCase("zh_HK")) {
            return "www.fileapp-cn.example";
        }
        return "www.fileapp.example"; // default
    }

    public static boolean supportsFeature(Context context) {
        if (!FeatureConfig.isEnabled(context)) {
            return false;
        } else {
            // The feature needs both the config switch and Android 5.0 (API 21) or newer.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }
    }

    public static String getRelativeDataPath(Context context, String externalRealPath) {
        File externalDataPath = StorageUtils.getExternalDataDir(context, externalRealPath);
        String relativePath;

        // When the data dir exists, the root dir name is appended and the external root prefix is
        // cut off; e.g. root "/storage/emulated/0" with dir "/storage/emulated/0/Android/data/pkg"
        // gives "/Android/data/pkg/" plus the root name.
        if (externalDataPath != null && externalDataPath.exists()) {
            externalDataPath = new File(externalDataPath, AppPaths.getRootDirName(context));
            relativePath = externalDataPath.getAbsolutePath().substring(externalRealPath.length());
        } else {
            // The fallback builds the same shape of path from the package name without touching
            // the file system.
            relativePath = "/Android/data/" + context.getPackageName() + "/" + AppPaths.getRootDirName(context);
        }

        return relativePath;
    }
}
