package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Closeable;

/**
 * Small helpers: string checks, quiet closing, the app's and other packages' versions, and the
 * screen's size, density, status bar height, kind (phone or tablet) and orientation.
 */
public final class StringUtils {

    /** Whether the screen is a phone's or a tablet's (smallest width of 600dp and up). */
    public enum DeviceType {
        DEVICE_PHONE,
        DEVICE_PAD
    }

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // closing quietly
        }
    }

    public static void closeCursor(Cursor cursor) {
        closeQuietly(cursor);
    }

    /** The version name of an installed package, or "" when it is not installed. */
    public static String getAppVersion(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return 0;
        }
    }

    public static int getAppVersionCode(Context context) {
        return getVersionCode(context);
    }

    /** The version code as text, for file names. */
    public static String getVersionCodeString(Context context) {
        return String.valueOf(getVersionCode(context));
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getScale(Context context) {
        return getDensity(context);
    }

    public static float getScaleFactor(Context context) {
        return getDensity(context);
    }

    public static DeviceType getDeviceType(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600 ? DeviceType.DEVICE_PAD : DeviceType.DEVICE_PHONE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return screenHeight(context);
    }

    /** The screen size in pixels as "widthxheight". */
    public static String getScreenSize(Context context) {
        return getScreenWidth(context) + "x" + screenHeight(context);
    }

    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int statusBarHeight(Context context) {
        return getStatusBarHeight(context);
    }
}
