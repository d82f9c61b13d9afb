package app.share;

/**
 * Which Wi-Fi state starting this phone's hotspot needs: from Android 8 the hotspot is a local
 * only hotspot, which the system starts only with Wi-Fi on; before, the hotspot replaces Wi-Fi,
 * which must be off.
 */
public final class WifiModeChecker {

    private WifiModeChecker() {
    }

    public static boolean requiresWifiOn() {
        return LocalHotspotManager.isOreoOrNewer();
    }
}
