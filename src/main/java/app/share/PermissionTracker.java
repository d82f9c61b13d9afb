/*
 * Turns the results of a system permission request into popup analytics. Each known permission
 * maps to a group: contacts, camera, audio_record or storage. The first result seen for each group
 * is kept. Each group then gets a popup show and a popup click reported under contextCur +
 * "/SysPemDlg".
 */
package app.share;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PermissionTracker extends DurationFormatter {

    public static void trackPermissionDialog(Context context, String[] permissions, int[] grantResults, String contextCur) {
        HashMap<String, Integer> cancel_map = new HashMap<>();
        // The loop stops at the shorter array, so permissions without a matching result are
        // ignored.
        for (int i=0; i < permissions.length && i < grantResults.length; ++ i) {
            String type = null;
            switch (permissions[i]) {
                case Manifest.permission.READ_CONTACTS: {
                    type = "contacts";
                    break;
                }
                case Manifest.permission.WRITE_CONTACTS: {
                    type = "contacts";
                    break;
                }
                case Manifest.permission.CAMERA: {
                    type = "camera";
                    break;
                }
                case Manifest.permission.RECORD_AUDIO: {
                    type = "audio_record";
                    break;
                }
                case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                    type = "storage";
                    break;
                }
                case Manifest.permission.READ_EXTERNAL_STORAGE: {
                    type = "storage";
                    break;
                }
                // Unlisted permissions leave type null and are dropped by the empty check below.
                default: {
                    break;
                }
            }

            // Only the first result per group counts. If READ_CONTACTS is granted and
            // WRITE_CONTACTS is then denied, contacts reports Ok.
            if (!TextUtils.isEmpty(type) && !cancel_map.containsKey(type)) {
                cancel_map.put(type, grantResults[i]);
            };
        }

        // HashMap iteration order, so the group reports come out in no set order.
        for (Map.Entry<String, Integer> entry : cancel_map.entrySet()) {
            String pagePath = contextCur + "/SysPemDlg";
            // Any result other than PERMISSION_GRANTED counts as Cancel.
            String action = entry.getValue() == PackageManager.PERMISSION_GRANTED ? "/Ok" :  "/Cancel";
            // With contextCur "Home" and camera denied, the show uses pve_cur "Home/SysPemDlg/0".
            // The click passes "camera" as sub_path and gives pve_cur "Home/SysPemDlg/Cancel".
            Tracker.showPopup(pagePath);
            Tracker.clickPopup(pagePath, entry.getKey(), action, null);
        }
    }

}
