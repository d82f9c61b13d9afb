package app.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Installed apps: whether a package is installed, how an installed version (code or name)
 * compares with a given one (0 not installed, 1 installed at that version or newer, 2 installed older, so an
 * update), and whether this app may install APKs.
 */
public final class PackageUtils {

    public static final int NOT_INSTALLED = 0;
    public static final int INSTALLED = 1;
    public static final int UPDATABLE = 2;

    private PackageUtils() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getInstallStatus(Context context, String packageName, int versionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode >= versionCode ? INSTALLED : UPDATABLE;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return NOT_INSTALLED;
        }
    }

    /** As getInstallStatus, comparing version names ("2.10.1" is newer than "2.9"). */
    public static int checkState(Context context, String packageName, String versionName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return compareVersions(info.versionName, versionName) >= 0 ? INSTALLED : UPDATABLE;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return NOT_INSTALLED;
        }
    }

    /** Compares dotted version names part by part, numerically where both parts are numbers. */
    private static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("[.\\-_ ]");
        String[] pb = b == null ? new String[0] : b.split("[.\\-_ ]");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** Whether this app may install APKs (the user's "install unknown apps" permission). */
    @SuppressWarnings("deprecation")
    public static boolean canInstallApps() {
        Context context = AppContext.get();
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return android.provider.Settings.Secure.getInt(context.getContentResolver(),
                android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }
}
