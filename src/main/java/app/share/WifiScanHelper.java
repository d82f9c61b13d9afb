package app.share;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The Wi-Fi manager's last scan results, or null where they cannot be read (no Wi-Fi, or the
 * system refuses for want of permission).
 */
public final class WifiScanHelper {

    private WifiScanHelper() {
    }

    /**
     * @param reason why the results are read, for the log
     */
    public static List<ScanResult> getScanResults(Context context, WifiManager wm, String reason) {
        if (wm == null) {
            return null;
        }
        try {
            return wm.getScanResults();
        } catch (SecurityException e) {
            Logger.warn("WifiScanHelper", reason + ": scan results refused: " + e.getMessage());
            return null;
        }
    }
}
