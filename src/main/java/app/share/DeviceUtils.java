/*
 * Answers yes/no questions about the device, edition, region and build, reading from the
 * application context on each call with nothing cached. When AppContext.get() yields null, each
 * check that uses it answers false, and the density checks fall back to the default density. Most
 * methods past the device section are aliases that delegate to one check, so changing isShareLite,
 * isDomestic or isTestBuild changes all of their aliases at once.
 */
package app.share;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * What the app runs on and as.
 * <ul>
 * <li>The device: tablet, TV, low-RAM device, screen density tiers, Bluetooth, SMS/MMS.</li>
 * <li>The edition: a package name holding "lite" is the lite edition (ShareLite), which runs
 * the simple, restricted feature set; other builds are the full edition.</li>
 * <li>The region: a Chinese device language is the domestic region, which uses the secondary
 * share domain; every other language the primary one.</li>
 * <li>Test builds (debuggable, or debug logging on) turn on the test features.</li>
 * </ul>
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    private static Context context() {
        return AppContext.get();
    }

    // ---- device ----

    public static boolean isTablet() {
        Context c = context();
        // 600dp smallest width is the usual tablet threshold; smallest width is the shorter screen
        // side, so the answer does not change with rotation.
        return c != null && c.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTv() {
        Context c = context();
        if (c == null) {
            return false;
        }
        UiModeManager ui = (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not a TV.
        return ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isLowEndDevice() {
        Context c = context();
        if (c == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // isLowRamDevice reports the system's low-RAM classification, not the memory free at the
        // moment.
        return am != null && am.isLowRamDevice();
    }

    public static boolean isLiteDevice() {
        return isLowEndDevice();
    }

    private static int densityDpi() {
        Context c = context();
        // With no context the density is DENSITY_DEFAULT (160), which fails both resolution checks
        // below.
        return c == null ? DisplayMetrics.DENSITY_DEFAULT : c.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean isHighResolution() {
        // DENSITY_XXHIGH is 480 dpi and DENSITY_XHIGH is 320, so a 440 dpi screen is medium but
        // not high resolution.
        return densityDpi() >= DisplayMetrics.DENSITY_XXHIGH;
    }

    public static boolean isMediumResolution() {
        return densityDpi() >= DisplayMetrics.DENSITY_XHIGH;
    }

    /** The device has Bluetooth. */
    public static boolean isSupported() {
        Context c = context();
        return c != null && c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public static boolean isSmsAvailable(Context context) {
        // Unlike the other checks, this one takes the caller's context and expects it non-null. It
        // needs telephony hardware and also an app that handles an smsto: send intent; telephony
        // without such an app answers false.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isMmsAvailable(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        // Same test as isSmsAvailable, with the mmsto: scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mmsto:"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    // ---- edition ----

    public static boolean isShareLite() {
        Context c = context();
        // Lowercasing with Locale.US keeps the match independent of the device language, so
        // "ShareLITE" matches. The text "lite" may appear anywhere in the package name.
        return c != null && c.getPackageName().toLowerCase(Locale.US).contains("lite");
    }

    public static boolean isLiteMode() {
        return isShareLite();
    }

    public static boolean isLiteVersion() {
        return isShareLite();
    }

    public static boolean isSimpleMode() {
        return isShareLite();
    }

    public static boolean isRestricted() {
        return isShareLite();
    }

    public static boolean isRestrictedDevice() {
        return isShareLite();
    }

    public static boolean isSpecialEdition() {
        return isShareLite();
    }

    public static boolean isAlternateStyle() {
        return isShareLite();
    }

    // ---- region ----

    public static boolean isDomestic() {
        // Only the language is compared, so zh-CN, zh-TW and zh-HK all count as domestic. The
        // default locale is read on each call, so a language change takes effect at once.
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    public static boolean usesPrimaryDomain() {
        return !isDomestic();
    }

    public static boolean usesSecondaryDomain() {
        return isDomestic();
    }

    // ---- test builds ----

    public static boolean isTestBuild() {
        Context c = context();
        // With no context, only the logging flag decides.
        boolean debuggable = c != null && (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable || Logger.debugEnabled;
    }

    public static boolean isDebugMode() {
        return isTestBuild();
    }

    public static boolean isFeatureEnabled() {
        return isTestBuild();
    }

    public static boolean isUnlimitedDevice() {
        return isTestBuild();
    }
}
