package app.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Which build this is: the server environment it talks to ({@link #current()}) and the edition
 * checks the screens ask. The lite edition (LinkIt) is the restricted one that can be used without
 * signing in; the other is the primary edition. International means outside the domestic locale.
 */
public final class AppFlavor {

    /** Server environment. */
    public enum Flavor {
        RELEASE, PRE, DEBUG, WTEST
    }

    private AppFlavor() {
    }

    /** DEBUG for a debuggable build, RELEASE otherwise. */
    public static Flavor current() {
        Context context = AppContext.get();
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return Flavor.DEBUG;
        }
        return Flavor.RELEASE;
    }

    public static boolean isLite() {
        return DeviceUtils.isShareLite();
    }

    public static boolean isLinkIt() {
        return DeviceUtils.isShareLite();
    }

    public static boolean isRestricted() {
        return DeviceUtils.isShareLite();
    }

    public static boolean isLimited() {
        return DeviceUtils.isShareLite();
    }

    public static boolean isSkipLoginFlavor() {
        return DeviceUtils.isShareLite();
    }

    public static boolean isPrimary() {
        return !DeviceUtils.isShareLite();
    }

    public static boolean isPrimaryFlavor() {
        return !DeviceUtils.isShareLite();
    }

    public static boolean isDefaultFlavor() {
        return !DeviceUtils.isShareLite();
    }

    public static boolean isInternational() {
        return !DeviceUtils.isDomestic();
    }

    public static boolean isOverseas() {
        return !DeviceUtils.isDomestic();
    }

    /**
     * The address of a server on this machine that every flavour's hosts give way to (REST on
     * port 8080, the long link on 8081), from the system property "blizchat.server"; null when
     * unset, and the flavour's hosts stay.
     */
    public static String localServer() {
        return System.getProperty("blizchat.server");
    }
}
