/*
 * Detects when a Xiaomi security center blocks Wi-Fi scanning and drives a warning popup for it
 * through the shared PopupManager. onDeviceScanTimeout shows or refreshes MiuiSecurityWarningPopup
 * when Wi-Fi is off or the scan op is denied. onDeviceScanned and dismissIfResolved slide the
 * popup out once things work. The popup's button opens the MIUI permission editor. reportStatus
 * sends one stats event about what the user did, but only after checkXiaomiPermission has set
 * hasAppPermEditor.
 */
package app.share;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * <p> 协助判断小米设备使用安全中心拦截wifi扫描的逻辑
 */
public final class MiuiSecurityHelper {

    private Context context;
    private PopupManager popupManager;
    private boolean isSender;
    /**
     * Set by openPermissionEditor; cleared by resetShown and onDeviceScanned.
     */
    private boolean shown = false;
    /**
     * Caches the last checkXiaomiPermission result. reportStatus sends nothing while it is false.
     */
    private boolean hasAppPermEditor = false;
    private boolean openedSettings = false;
    /**
     * Stays true until a device is scanned or dismissIfResolved gets past its early return. For a
     * sender who opened settings with Wi-Fi on, it chooses between the no-AP and has-AP labels.
     */
    private boolean showOnScan = true;

    /* 统计行为收集的信息 */
    private boolean wifiOn = false;
    private boolean apEnabled = false;

    public MiuiSecurityHelper(Context context, boolean isSender, PopupManager popupManager) {
        this.context = context;
        this.isSender = isSender;
        this.popupManager = popupManager;
    }

    public boolean isShown() {
        return shown;
    }

    public void resetShown() {
        shown = false;
    }


    /**
     * Sends the not-clicked label when settings were never opened. Otherwise a sender gets a Wi-Fi
     * based label and a receiver an AP based label; for example, a sender who never opened
     * settings gives send_not_click.
     */
    public void reportStatus() {
        if (!hasAppPermEditor) {
            return;
        }
        if (openedSettings) {
            if (isSender) {
                if (wifiOn) {
                    StatsReporter.onEvent(context, "UF_SHXiaomiWifiStatus", showOnScan ? "send_wifienable_no_ap" : "send_wifienable_has_ap");
                } else {
                    StatsReporter.onEvent(context, "UF_SHXiaomiWifiStatus", "send_no_wifi");
                }
            } else {
                StatsReporter.onEvent(context, "UF_SHXiaomiWifiStatus", apEnabled ? "receive_ap_enable" : "receive_ap_disable");
            }
        } else {
            StatsReporter.onEvent(context, "UF_SHXiaomiWifiStatus", isSender ? "send_not_click" : "receive_not_click");
        }
    }

    /**
     * Always true before KitKat. Otherwise it reads the hidden OP_WIFI_SCAN constant by
     * reflection, calls noteOp for the calling uid and package, and fetches scan results. It
     * returns false only when the op is not MODE_ALLOWED and the result list is null or empty, so
     * visible results count as permission. Any reflection or lookup failure falls through to true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasScanPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Field field = AppOpsManager.class.getDeclaredField("OP_WIFI_SCAN");
            Method method = AppOpsManager.class.getDeclaredMethod("noteOp", int.class, int.class, String.class);
            method.setAccessible(true);
            Integer result = (Integer) method.invoke(manager, field.getInt(manager), Binder.getCallingUid(),
                    context.getPackageName());
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results= WifiScanHelper.getScanResults(context, wm, "checkWifiScanPermission");

            if (result != AppOpsManager.MODE_ALLOWED && (results == null || results.isEmpty() )) {
                return false;
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    public boolean isPopupShown() {
        return popupManager.hasPopup(MiuiSecurityWarningPopup.ID);
    }

    /**
     * A scanned device proves scanning works, so both flags are cleared. If the popup is present,
     * a TaskRunner callback looks it up again and slides it out only when Wi-Fi is on.
     */
    public void onDeviceScanned() {
        Logger.d("MiuiSecurityHelper", "onDeviceScaned");
        showOnScan = false;
        shown = false;
        if (!popupManager.hasPopup(MiuiSecurityWarningPopup.ID)) {
            return;
        }
        TaskRunner.exec(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                BasePopup pp = popupManager.findPopup(MiuiSecurityWarningPopup.ID);
                if (pp == null) {
                    return;
                }
                // 如果WiFi能打开则关闭弹窗
                if (isWifiEnabled2(context)) {
                    ((MiuiSecurityWarningPopup)pp).slideOut();
                }
            }
        });
    }

    /**
     * An existing popup just gets its text refreshed to the current state. Otherwise a new one is
     * created only on a Xiaomi device with a resolvable permission editor, and only when Wi-Fi is
     * off or the scan op is denied.
     */
    public void onDeviceScanTimeout() {
        Logger.d("MiuiSecurityHelper", "onDeviceScanTimeout");
        BasePopup pp = popupManager.findPopup(MiuiSecurityWarningPopup.ID);
        if (pp != null) {
            ((MiuiSecurityWarningPopup)pp).updateInfo2(resolvePermission(context));
        } else {
            if (checkXiaomiPermission() && !isPermissionGranted(context)) {
                // 没有打开WiFi或者没有WiFi扫描权限就弹窗
                showWarning(resolvePermission(context));
            }
        }
    }

    public void dismissIfResolved(boolean valid) {
        // With valid false, the popup is slid out only once Wi-Fi is on and the scan op passes.
        // With valid true, it is slid out when Wi-Fi is off on a ROM that RomChecker.isSpecialRom
        // rejects, or on on one it accepts; every other case returns without changes.
        if ((valid && (!RomChecker.isSpecialRom() && isWifiEnabled2(context) || RomChecker.isSpecialRom() && !isWifiEnabled2(context))) || (!valid && !isPermissionGranted(context))) {
            return;
        }
        showOnScan = false;
        BasePopup pp = popupManager.findPopup(MiuiSecurityWarningPopup.ID);
        if (pp != null) {
            ((MiuiSecurityWarningPopup)pp).slideOut();
        }
    }

    /**
     * The slide-in distance is the container's current height, so the container must already be
     * laid out for the popup to start fully above it.
     */
    private void showWarning(MiuiSecurityHelper.PermissionState state) {
        MiuiSecurityWarningPopup pp = new MiuiSecurityWarningPopup(context);
        pp.showState(popupManager.getContainer().getHeight(), state);
        pp.setListener(new MiuiSecurityWarningPopup.SecurityCenterListener() {
            @Override
            public void onSecurityCenterClick() {
                openPermissionEditor();
            }
        });
        popupManager.addPopup(pp);
    }

    /**
     * Marks settings as opened for reportStatus before launching. If no activity takes the MIUI
     * action, the exception from startActivity is swallowed and the flags stay set.
     */
    public void openPermissionEditor() {
        openedSettings = true;
        shown = true;
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("extra_pkgname", context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Requires both the normalized manufacturer string containing "xiaomi" and the security center
     * package being installed. It then checks that some default activity resolves the permission
     * editor action, and caches the answer in hasAppPermEditor for reportStatus.
     */
    public boolean checkXiaomiPermission() {
        String manufacturer = Build.MANUFACTURER;
        if (StringFormatter.normalize(manufacturer).contains("xiaomi") && PackageUtils.isInstalled(context, "com.miui.securitycenter")) {
            boolean hasActivity = false;
            try {
                // check app_perm_editor available
                Intent intent = new Intent();
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    hasActivity = true;
                }
            } catch (Exception ignored) {
            }
            hasAppPermEditor = hasActivity;
            return hasActivity;
        }
        hasAppPermEditor = false;
        return false;
    }

    /**
     * Returns a boxed Boolean that callers unbox; it needs both Wi-Fi on and the scan op check to
     * pass.
     */
    private static Boolean isPermissionGranted(Context context) {
        return isWifiEnabled2(context) && hasScanPermission(context);
    }

    /**
     * From Android M on, a denied scan op is ignored, so Wi-Fi on gives ALLOW and Wi-Fi off gives
     * DENY_WIFI. Before M both checks count; for example, Wi-Fi on with the op denied gives
     * PERMISSION_DENY_LOCATION.
     */
    private static MiuiSecurityHelper.PermissionState resolvePermission(Context context) {
        boolean wifi = isWifiEnabled2(context);
        boolean location = hasScanPermission(context);

        if (wifi && location) {
            return PermissionState.PERMISSION_ALLOW;
        } else if (wifi && !location) {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PermissionState.PERMISSION_ALLOW
                    : PermissionState.PERMISSION_DENY_LOCATION;
        } else if (!wifi && location) {
            return PermissionState.PERMISSION_DENY_WIFI;
        } else {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PermissionState.PERMISSION_DENY_WIFI
                    : PermissionState.PERMISSION_DENY_WIFI_AND_LOCATION;
        }
    }

    private static boolean isWifiEnabled2(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public enum PermissionState {
        PERMISSION_ALLOW,
        PERMISSION_DENY_WIFI,
        PERMISSION_DENY_LOCATION,
        PERMISSION_DENY_WIFI_AND_LOCATION
    }
}
