package app.share;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device can do for the player: gestures need a touchscreen.
 */
public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    public static boolean isSupported() {
        Context context = AppContext.get();
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }
}
