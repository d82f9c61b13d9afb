package app.share;

import android.text.TextUtils;

/**
 * Wi-Fi (hotspot) devices by their SSID. An SSID is this app's own when it names the hotspot of a
 * device the app has already found (DeviceManager).
 */
public final class WifiDeviceUtils {

    private WifiDeviceUtils() {
    }

    public static boolean isOwnSsid(String ssid) {
        return getDeviceBySsid(ssid) != null;
    }

    /** The known Wi-Fi device whose hotspot has this SSID, or null. */
    public static Device getDeviceBySsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        for (Device device : DeviceManager.getDevices()) {
            if (device.getType() == Device.DeviceType.WIFI && ssid.equals(device.getSsid())) {
                return device;
            }
        }
        return null;
    }
}
