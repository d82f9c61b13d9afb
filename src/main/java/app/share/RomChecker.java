package app.share;

import android.os.Build;

import java.util.Locale;

/**
 * Tells vendor ROMs apart by the device maker: MIUI (Xiaomi) is the special one whose wifi
 * handling the app works around; Xiaomi, Huawei, Oppo, Vivo and the like count as custom ROMs.
 */
public final class RomChecker {

    private static final String[] CUSTOM = {"xiaomi", "huawei", "honor", "oppo", "vivo", "meizu", "oneplus", "realme"};

    private RomChecker() {
    }

    private static String maker() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    public static boolean isSpecialRom() {
        return maker().contains("xiaomi");
    }

    public static boolean isCustomRom() {
        String maker = maker();
        for (String name : CUSTOM) {
            if (maker.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
