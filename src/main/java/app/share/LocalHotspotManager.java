/*
 * Wraps a WifiManager to request a local-only hotspot through reflection, with the outcome
 * reported through the supplied platform callback.
 */
package app.share;

import android.annotation.TargetApi;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

public class LocalHotspotManager {
    private final WifiManager wifiManager;

    public static final synchronized boolean isOreoOrNewer() {
        // N_MR1 is API level 25, so this is true from API 26 upward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }

    public LocalHotspotManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    // Invoked reflectively; the Handler argument is passed as null.
    @TargetApi(26)
    public synchronized void enableLocalHotspot(WifiManager.LocalOnlyHotspotCallback callback) {
        try {
            ReflectUtil.invoke(wifiManager, "startLocalOnlyHotspot",
                    new Class[] {WifiManager.LocalOnlyHotspotCallback.class, Handler.class},
                    new Object[] {callback, null});
        } catch (Exception e) {
            // Any reflective failure is only logged here, so the caller gets no error signal.
            Log.d("AS.LOHSManager", "enableLocalHotspot", e);
        }
    }
}
