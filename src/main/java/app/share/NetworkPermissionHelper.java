/*
 * Decides whether the device can currently use Wi-Fi for sharing (isWifiReady) or be found by
 * peers (isDiscoverable), and drives the prompts for location permission and system-settings write
 * access. Both checks are chains of early returns. The order is: restricted devices on Android O
 * and later, then location service and permission, then radio state. Bluetooth is checked only
 * when the static flags call for it. The request methods report through a SwitchCallback, either
 * at once when access is already held or after the permission dialog answers.
 */
package app.share;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

public class NetworkPermissionHelper {
    /**
     * Assigned once during class initialization, so later changes to the stored value are not seen
     * by this process. When true, both readiness checks also fail if a Bluetooth adapter exists
     * but is off.
     */
    public static boolean forceBtPermission = ConfigStore.getBoolean(AppContext.getContext(), "force_bt_permission", true);
    /**
     * Also read once. When true, isDiscoverable compares the Wi-Fi radio state against what
     * WifiModeChecker expects.
     */
    public static boolean checkWlanForStartAp = ConfigStore.getBoolean(AppContext.getContext(), "check_wlan_for_startap", false);

    /**
     * True only when every check passes. A device with no Bluetooth adapter is not blocked; only
     * an adapter that exists and is off is. The location checks here use isLocationRequired, while
     * isDiscoverable uses the context-aware isLocationRequiredFor.
     */
    public static boolean isWifiReady() {
        if (DeviceUtils.isRestrictedDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;
        }

        if (LocationHelper.isLocationRequired() && !LocationHelper.isLocationEnabled(AppContext.getContext())) {
            return false;
        }

        if (LocationHelper.isLocationRequired() && !PermissionManager.getInstance().hasPermission(AppContext.getContext(), PermissionManager.LOCATION_PERMISSIONS[0])) {
            return false;
        }

        WifiManager wm = (WifiManager) AppContext.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled()) {
            if (forceBtPermission) {
                BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
                if (ba != null && !ba.isEnabled()) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    public static boolean isDiscoverable() {
        if (DeviceUtils.isRestrictedDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;
        }

        if (LocationHelper.isLocationRequiredFor(AppContext.getContext()) && !LocationHelper.isLocationEnabled(AppContext.getContext())) {
            return false;
        }

        if (LocationHelper.isLocationRequiredFor(AppContext.getContext()) && !PermissionManager.getInstance().hasPermission(AppContext.getContext(), PermissionManager.LOCATION_PERMISSIONS[0])) {
            return false;
        }

        if (!PermissionHelper.canWriteSettings(AppContext.getContext())) {
            return false;
        }

        // If WifiModeChecker requires Wi-Fi on, it must be on. Otherwise Wi-Fi must be off, but
        // that second rule applies only on KitKat and later.
        if (checkWlanForStartAp) {
            if (WifiModeChecker.requiresWifiOn() && !isWifiEnabled()) {
                return false;
            } else if (!WifiModeChecker.requiresWifiOn() && isWifiEnabled() &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return false;
            }
        }

        // && binds tighter than ||, so on Android 7.1 Bluetooth is checked only when Wi-Fi is
        // required. Example: SDK 25 with requiresWifiOn true checks Bluetooth. SDK 24 checks it
        // only if cfg_enable_bt_for_discover is set. Nothing is checked when forceBtPermission is
        // false.
        boolean checkBt = forceBtPermission && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && WifiModeChecker.requiresWifiOn()
                || ConfigStore.getBoolean(AppContext.getContext(), "cfg_enable_bt_for_discover", false));
        if (checkBt) {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if (ba != null && !ba.isEnabled()) {
                return false;
            }
        }

        return true;
    }

    public static void requestLocationPermission(final Activity activity, final SwitchCallback callback,
                                                 final boolean openSettingsOnDeny) {
        // The held check tests only coarse location, while the request below asks for the whole
        // LOCATION_PERMISSIONS set.
        if (PermissionManager.getInstance().hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (callback != null) {
                callback.onEnabled(ListItem.SwitchType.LOCATION_APP);
            }
            return;
        }

        final String pagePath = PathBuilder.forContext(activity).append("/SysDialog").build();
        PermissionManager.getInstance().request(activity, PermissionManager.LOCATION_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                Logger.debug("TransPermissionHelper", "send media permissions onGranted");
                if (callback != null) {
                    callback.onEnabled(ListItem.SwitchType.LOCATION_APP);
                }
                Tracker.clickPopup(pagePath, "permission_location", "/ok", null);
            }

            @Override
            public void onDenied(String permission) {
                Logger.debug("TransPermissionHelper", "send media permissions onDenied: " + permission);
                // System settings open only when the caller allowed it and no rationale is to be
                // shown for this permission. The callback hears of the denial either way.
                if (!PermissionUtils.shouldShowRationale(activity, permission) && openSettingsOnDeny) {
                    PermissionHelper.openAppSettings(activity);
                }
                if (callback != null) {
                    callback.onDisabled(ListItem.SwitchType.LOCATION_APP);
                }
                Tracker.clickPopup(pagePath, "permission_location", "/cancel", null);
            }
        });
        // Records the dialog as shown right after the request is issued. The handlers above record
        // the matching /ok or /cancel click under the same page path.
        Tracker.showPopup(pagePath, "permission_location", null);
    }

    public static void requestWriteSettings(Activity activity, SwitchCallback callback) {
        if (PermissionHelper.canWriteSettings(activity)) {
            if (callback != null) {
                callback.onEnabled(ListItem.SwitchType.WRITE_SETTINGS);
            }
            return;
        }
        // No callback fires on this path, so the outcome is only seen by calling canWriteSettings
        // again later.
        PermissionHelper.openWriteSettings(activity);
    }

    public static boolean isWifiEnabled() {
        WifiManager mWifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        return ba != null && ba.isEnabled();
    }
}
