/*
 * Decides whether to show a tip about turning off mobile data, and shows it as a confirm dialog.
 * The tip's checkbox writes the same preference that shouldShowMobileDataTip checks, so once a
 * user ticks it and answers, the check returns false from then on. MobileDataManager is told when
 * the tip is shown, when settings are opened and what the checkbox state was.
 */
package app.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.blizchat.R;

public class MobileDataTipHelper {

    public static boolean shouldShowMobileDataTip(boolean preferHotspot) {
        if (MobileDataMonitor.MobileDataPolicy.NO_ANY_ALERT == MobileDataMonitor.getPolicy()) {
            return false;
        }
        // Every condition must hold. For example, on an API 26 (O) device the SDK check fails and
        // no tip is shown, whatever the policy.
        boolean fine = RegionHelper.supportsFeature(AppContext.get())
                && !RomChecker.isCustomRom()
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && !GuidePrefs.getBoolean("HAVE_CHECK_ANDROID5_MOBILE_DATA_CONFIRM_DIALOG")
                && NetworkUtil.isMobileDataEnabled()
                && MobileDataMonitor.MobileDataPolicy.NO_MONITOR == MobileDataMonitor.getPolicy();

        // With preferHotspot, the key_prefer_use_hotspot setting must also be true; it is read
        // with true as its default.
        if (preferHotspot) {
            fine = fine
                    && SettingsHelper.getBoolean("key_prefer_use_hotspot", true);
        }

        return fine;
    }

    public static void showMobileDataTip(final Context context, DialogCallbacks.DismissListener dismissListener) {
        ConfirmDialogFragment.ConfirmDialogBuilder builder = ConfirmDialogFragment.create().setLayout(R.layout.androidl_mobile_data_tip_dialog_fragment)
                .setTitle(context.getString(R.string.share_discover_close_mobile_data_tips_title_new))
                .setMessage(context.getString(R.string.share_discover_close_mobile_data_tips_content_new))
                .setNegativeText(context.getString(R.string.share_discover_close_mobile_data_tips_select_cancel))
                .setPositiveText(context.getString(R.string.share_discover_close_mobile_data_tips_select_ok))
                .setShowCheckbox(true)
                .setCancelable(false)
                .setActionListener(new DialogCallbacks.ActionListener() {
                    @Override
                    public void onAction() {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        // A device without a settings screen is ignored, and the manager is still
                        // told that settings were opened.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ignore) {
                        }

                        MobileDataManager.getInstance().onSettingsOpened();
                    }
                }).setConfirmListener(new DialogCallbacks.ConfirmListener() {
                    @Override
                    public void onResult(boolean checked, boolean positive) {
                        // Runs for either button. Only a ticked checkbox sets the preference, and
                        // an unticked one never clears it.
                        if (checked && !GuidePrefs.getBoolean("HAVE_CHECK_ANDROID5_MOBILE_DATA_CONFIRM_DIALOG")) {
                            GuidePrefs.putBoolean("HAVE_CHECK_ANDROID5_MOBILE_DATA_CONFIRM_DIALOG", true);
                        }

                        MobileDataManager.getInstance().setConfirmChecked(checked);
                    }
                });

        builder.setDismissListener(dismissListener).show(context);
        MobileDataManager.getInstance().onTipShown();
    }

}
