/*
 * Opens system settings screens and shows the app's permission dialogs. The open methods build a
 * settings Intent for this package and start it in a new task, and they signal failure through a
 * false return or a fallback screen. The request and check methods decide whether a dialog is
 * needed and wire its OK action to one of those openers. For Wi-Fi, a non-empty scan result list
 * is taken as proof that scanning is allowed.
 */
package app.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.blizchat.R;

import java.util.List;

public class PermissionHelper {
    public static void openUnknownSourcesSettings(Context context) {
        try {
            // Below API 26 nothing is launched, and a failed launch is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception localException) {
            Logger.debug("CI.PermissionHelper", "launch unknown app failed: " + localException);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 26 on this returns true whatever the actual grant is, and below API 23 the
            // permission is treated as held.
            return Settings.System.canWrite(context)
                    || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
        }
        return true;
    }

    public static boolean openWriteSettings(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            // If the write-settings screen can't be opened, the app details screen is shown
            // instead and an error event is recorded. The false return marks this fallback.
            PermissionHelper.openAppSettings(context);
            StatsReporter.onEvent(context, "ERR_ReceiveOpen");
            return false;
        }
        // Below API 23 nothing is launched and false is returned.
        return false;
    }

    public static void requestWriteSettings(final BaseActivity3 activity, String pageName) {
        // The write-settings screen opens only from the dialog's OK action.
        PermissionHelper.requestPermissions(
                activity, new PermissionDialogFragment.PermissionType[] { PermissionDialogFragment.PermissionType.MODIFY_SYSTEM_SETTING }, new DialogCallbacks.ActionListener() {
                    @Override
                    public void onAction() {
                        PermissionHelper.openWriteSettings(activity);
                    }
                }, pageName);
    }

    public static boolean openAppSettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void requestPermissions(BaseActivity3 activity, PermissionDialogFragment.PermissionType[] types,
                                          DialogCallbacks.ActionListener actionRequest) {
        // Delegates with an empty page id.
        PermissionHelper.requestPermissions(activity, types, actionRequest, "");
    }

    public static void requestPermissions(BaseActivity3 activity, PermissionDialogFragment.PermissionType[] types,
                                          DialogCallbacks.ActionListener actionRequest, String pageID) {
        PermissionDialogFragment.create().setTypes(types).setOkListener(actionRequest).show(activity, "", pageID);
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return PermissionUtils.hasPermission(activity, permission);
    }

    public static void requestCameraPermission(final BaseActivity3 activity) {
        // Returns quietly for a null activity or when the camera permission is already granted.
        // Otherwise a dialog that can't be cancelled points the user to the app details screen,
        // since no runtime request is made here.
        if (activity == null) {
            return;
        } else if (hasPermission(activity, "android.permission.CAMERA")) {
            return;
        }

        ConfirmDialogFragment.create()
                .setMessage(activity.getString(R.string.share_permission_camera_msg))
                .setOkButton(activity.getString(R.string.hotspot_patch_help_btn_set))
                .setOkListener(new DialogCallbacks.ActionListener() {
                    @Override
                    public void onAction() {
                        PermissionHelper.openAppSettings(activity);
                    }
                })
                .setCouldCancel(false)
                .show(activity, "cameraPermission");
    }

    public static void checkWifiPermission(final BaseActivity3 activity, final MiuiSecurityHelper helper) {
        // Runs only below API 23, and stops early when a scan already returns results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;

        if (hasWifiScanResults(activity)) return;

        // The helper's own check is tried first and the safe-center support second. The boolean
        // passed on decides which settings screen the dialog's OK action opens. When neither
        // applies, only an error is logged.
        if (helper.checkXiaomiPermission()) {
            showWifiPermissionDialog(activity, helper, false);
        }else if (SafeCenterHelper.isSupported(activity)) {
            showWifiPermissionDialog(activity, helper, true);
        }else{
            Logger.error("CI.PermissionHelper", "check no match safeCenter");
        }
    }

    private static boolean hasWifiScanResults(Context context) {
        // Before API 19 scanning is assumed to be allowed. A null or empty list counts as missing
        // permission, whatever the reason the list is empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return Boolean.TRUE;

        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> list = WifiScanHelper.getScanResults(context, wm, "checkWifiScanPermission");
        return list != null && !list.isEmpty() ? Boolean.TRUE : Boolean.FALSE;
    }

    private static void showWifiPermissionDialog(final BaseActivity3 activity,
                                                 final MiuiSecurityHelper helper,
                                                 final boolean safeCenter) {
        if (activity == null) return;

        // One path tags the show, OK and cancel tracking events, so those events can be matched.
        final String path = PathBuilder.createFrom("/ScanConnectPage").append("/GoSettings").build();
        ConfirmDialogFragment.create()
                .setMessage(activity.getString(R.string.share_permission_wifi_msg))
                .setOkButton(activity.getString(R.string.hotspot_patch_help_btn_set))
                .setOkListener(new DialogCallbacks.ActionListener() {
                    @Override
                    public void onAction() {
                        // A true safeCenter opens that settings screen; otherwise the helper's
                        // editor is used if a helper was given.
                        if (safeCenter) {
                            SafeCenterHelper.openPermissionSettings(activity);
                        }else if (helper != null) {
                            helper.openPermissionEditor();
                        }else {
                            Logger.error("CI.PermissionHelper", "check no match safeCenter");
                        }

                        Tracker.clickPopup(path, "/ok");
                    }
                })
                .setCancelListener(new DialogCallbacks.DismissListener() {
                    @Override
                    public void onDismiss() {
                        Tracker.clickPopup(path, "/cancel");
                    }
                })
                .setCouldCancel(false)
                .show(activity, "wifiOrLocationPermission");

        // Recorded every time the dialog is shown, after show has been called.
        Tracker.showPopup(path);
    }

}
