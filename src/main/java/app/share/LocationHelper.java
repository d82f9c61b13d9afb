package app.share;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether finding Wi-Fi peers needs location (Android 6.0 and later: Wi-Fi scan results are only
 * given with location on and permitted) and whether location is switched on.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    /**
     * True on Android 6.0 and later.
     */
    public static boolean isLocationRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True on Android 6.0 and later for an app that targets 6.0 or later.
     */
    public static boolean isLocationRequiredFor(Context context) {
        return isLocationRequired() && context != null
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    /**
     * Whether location is switched on: the system switch on Android 9 and later, else any enabled
     * location mode or provider.
     */
    @SuppressWarnings("deprecation")
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        try {
            int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return mode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }
}
