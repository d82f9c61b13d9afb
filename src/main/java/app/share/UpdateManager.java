/*
 * Decides whether to show an update dialog by comparing version codes from RemoteConfig with the
 * installed version code. A forced update is checked first and shows on every call. A normal
 * update shows at most once per six hours, timed by a stored timestamp, unless flag 4 is set. The
 * flags shape the dialog's buttons and decide whether answering sends an exit broadcast. The three
 * checks share the static curVersion and newVersion fields, and each check overwrites the values
 * left by the last one.
 */
package app.share;

import android.content.Context;
import android.os.Bundle;

import com.blizchat.R;

public class UpdateManager {

    private static int curVersion;
    private static int newVersion;
    private static long lastCheckTime;

    public static void checkForUpdates(Context context) {
        if (hasForcedUpdate(context)) {
            Bundle args = new Bundle();
            String title = context.getString(R.string.upgrade_check_new_version_msg);
            args.putString("content", RemoteConfig.getString("upgrade_new_description_force", ""));
            args.putString("title", RemoteConfig.getString("upgrade_new_title_force", title));
            // The forced path defaults flags to 5 (bits 1 and 4): one button and the exit
            // broadcast on answer, with the next-time prompt kept.
            final int flags = RemoteConfig.getInt("upgrade_flag_force", 5);
            showUpdateDialog(context, RemoteConfig.getInt("upgrade_new_version_force", 0), args, flags);
            return;
        }
        // 6 * 60 * 60 * 1000 is six hours in milliseconds; the forced path above skips this gate.
        if (System.currentTimeMillis() - AppPrefs.getShowUpgradeDialogTime(context) < 6 * 60 * 60 * 1000) {
            return;
        }
        if (hasNewVersion(context)) {
            Bundle args = new Bundle();
            String title = context.getString(R.string.upgrade_check_new_version_msg);
            args.putString("content", RemoteConfig.getString("upgrade_new_description", ""));
            args.putString("title", RemoteConfig.getString("upgrade_new_title", title));
            int newCode = RemoteConfig.getInt("upgrade_new_version", 0);
            final int flags = RemoteConfig.getInt("upgrade_flag", 0);
            showUpdateDialog(context, newCode, args, flags);
            // The time is saved only when flag 4 is clear, so a dialog that sends the exit
            // broadcast is not held back by the six-hour gate.
            if ((flags & 4) == 0) {
                AppPrefs.setShowUpgradeDialogTime(context, System.currentTimeMillis());
            }
        } else {
            Logger.log("UpdateManager", "checkWhenAppStart run");
        }
    }

    public static boolean hasNewVersion(Context context) {
        curVersion = StringUtils.getAppVersionCode(context);
        newVersion = RemoteConfig.getInt("upgrade_new_version", 0);
        Logger.log("UpdateManager", "mCurVersion: " + curVersion + ";" + "mNewVersion: " + newVersion);
        // A remote value of 0, the default when the key is unset, never exceeds a positive
        // installed code, so no update is reported.
        if (newVersion > curVersion) {
            return true;
        }
        return false;
    }

    public static boolean hasForcedUpdate(Context context) {
        curVersion = StringUtils.getAppVersionCode(context);
        newVersion = RemoteConfig.getInt("upgrade_new_version_force", 0);
        Logger.log("UpdateManager", "mCurVersion: " + curVersion + ";" + "mNewVersion: " + newVersion);
        if (newVersion > curVersion) {
            return true;
        }
        return false;
    }


    public static boolean hasRedTip(Context context) {
        curVersion = StringUtils.getAppVersionCode(context);
        newVersion = RemoteConfig.getInt("upgrade_red_tip_version", 0);
        // This per-version flag is set when the user confirms an update, so the red tip stops once
        // this version's dialog has been accepted.
        boolean hasFlag = AppPrefs.hasFlag(String.valueOf(curVersion));
        Logger.log("UpdateManager", "mCurVersion: " + curVersion + ";"
                + "mNewVersion: " + newVersion
                + "; checked: " + hasFlag);
        if (!hasFlag && newVersion > curVersion) {
            return true;
        }
        return false;
    }

    // flag bits: 1 = one button, 2 = no next-time prompt, 4 = send exit broadcast on answer
    private static void showUpdateDialog(Context context, int newCode, Bundle args, int flags) {
        UpdateConfirmDialog updateDialog = new UpdateConfirmDialog();
        updateDialog.setButtonListener(new ConfirmDialogFragment3.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Both answers send the exit broadcast when flag 4 is set.
                if ((flags & 4) != 0) {
                    ExitBroadcastUtils.sendExitBroadcast(context);
                }
                // Confirm turns off the auto-check preference, marks this version so hasRedTip
                // returns false, opens the store page for this package and records the click.
                PrefsWriter.putBoolean(context, context.getPackageName(), NetworkUtils2.getPrefsName(), "update_auto_check", false);
                AppPrefs.setFlag(String.valueOf(StringUtils.getAppVersionCode(context)), true);
                MarketLauncher.openWithReferrer(context, context.getPackageName(), null, false);
                Tracker.clickPopup(PathBuilder
                        .createFrom("/Upgrade").append("/Install").build(), "/Install");
            }

            @Override
            public void onDismiss() {
                if ((flags & 4) != 0) {
                    ExitBroadcastUtils.sendExitBroadcast(context);
                }
                Tracker.clickPopup(PathBuilder
                        .createFrom("/Upgrade").append("/Cancel").build(), "/Cancel");
            }
        });
        // Bit 1 picks a single confirm button; bit 2 hides cancel outright, and otherwise cancel
        // is relabelled with the next-time prompt.
        if ((flags & 1) == 0) {
            updateDialog.setButtonType(CommonDialogFragment.ButtonMode.TWOBUTTON);
        } else {
            updateDialog.setButtonType(CommonDialogFragment.ButtonMode.ONEBUTTON);
        }
        if ((flags & 2) == 0) {
            updateDialog.setNextTimePrompt(true, context.getString(R.string.upgrade_prompt_next_time));
        } else {
            updateDialog.setCancelButtonVisible(false);
        }
        updateDialog.setArguments(args);
        // The context must be a BaseActivity3, because it is cast to one to reach its fragment
        // manager.
        updateDialog.show(((BaseActivity3) context).getSupportFragmentManager(), "update confirm dialog");
        Tracker.showPopup(PathBuilder.createFrom("/Upgrade").append("/0").build());
    }

}
