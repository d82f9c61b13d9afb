package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The system screen where the user grants this app's permissions by hand (the app's details
 * page in the device settings), for devices whose own security centre is not handled by
 * MiuiSecurityHelper.
 */
public final class SafeCenterHelper {

    private SafeCenterHelper() {
    }

    private static Intent permissionIntent(Activity activity) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
    }

    public static boolean isSupported(Activity activity) {
        return activity != null && permissionIntent(activity).resolveActivity(activity.getPackageManager()) != null;
    }

    public static void openPermissionSettings(Activity activity) {
        if (!PermissionHelper.openAppSettings(activity)) {
            Logger.warn("SafeCenterHelper", "no settings screen for app permissions");
        }
    }
}
