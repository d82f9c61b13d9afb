/*
 * Decides when to offer the app-rating dialog and records each showing. showRatePopupDelayed
 * checks shouldShowRate and then, after a delay, shows the dialog through showRatePopup.
 * showRatePopup bumps the show count and stores the date and version name that shouldShowRate
 * reads back through AppPrefs on later checks.
 */
package app.share;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;


public class RateDialogHelper {

    // 展示评分弹窗
    public static void showRatePopup(FragmentActivity activity, String source) {
        RateDialogFragment dialog = new RateDialogFragment();
        dialog.setSource(source);
        // The records are written by every caller of showRatePopup, including ones that skip
        // shouldShowRate, so direct showings count toward the limits too.
        dialog.show(activity.getSupportFragmentManager(), "popupRateCard");
        // 更新状态
        AppPrefs.incrementRateViewShowCount();
        AppPrefs.setRateLastShowDate(System.currentTimeMillis() / 86400000L * 86400000L);
        try {
            AppPrefs.setRateLastShowVersion(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no version name is written for this showing.
            e.printStackTrace();
        }
    }

    // 延迟弹出弹框
    public static void showRatePopupDelayed(final FragmentActivity activity, final String source) {
        if (shouldShowRate(activity)) {
            TaskRunner.postDelayed(new TaskRunner.UiTask() {
                @Override
                public void execute(Exception e) {
                    // Committing a fragment after the activity saved its state throws
                    // IllegalStateException, so the delayed task gives up if the activity is
                    // finishing or its fragment manager is destroyed or has saved state.
                    if (activity.isFinishing() || activity.getSupportFragmentManager().isDestroyed()
                            || activity.getSupportFragmentManager().isStateSaved()) {
                        return;
                    }
                    showRatePopup(activity, source);
                }
            }, 0L, 2000L);
        }
    }

    public static boolean shouldShowRate(FragmentActivity activity) {
        // Each check returns false, in order, on: the remote switch being off (default on unless
        // in lite mode), fewer downloads than rate_downloaded_count_limit (default 7),
        // AppPrefs.isRateShowed, showings at rate_show_count_limit (default 3) or more, too few
        // days since the last showing, or an unchanged version name.
        if (RemoteConfig.getBoolean("download_rate_enable", !DeviceUtils.isLiteMode())) {
            // 下载量配置判定
            int downloadCount = Preferences.getInstance().getInt("download_count", 0);
            int limitDownloadCount = RemoteConfig.getInt("rate_downloaded_count_limit", 7);
            if (downloadCount < limitDownloadCount) {
                return false;
            }

            // 以下逻辑在下载量达到之后判断

            // 是否评分
            boolean showed = AppPrefs.isRateShowed();
            if (showed) {
                return false;
            }

            // 评分弹窗显示次数
            int showCount = AppPrefs.getRateViewShowCount();
            int limitShowCount = RemoteConfig.getInt("rate_show_count_limit", 3);
            if (showCount >= limitShowCount) {
                return false;
            }

            // 评分弹窗上一次展示时间
            long lastShowTime = AppPrefs.getRateLastShowDate();
            int limitDateInterval = RemoteConfig.getInt("rate_date_interval_limit", 7);
            long now = System.currentTimeMillis();
            // The product is computed as a long, so large day counts cannot overflow int. With the
            // default 7, a dialog whose stored date is a day's midnight blocks new prompts until 7
            // × 86400000 ms after it.
            if ((now - lastShowTime) < limitDateInterval * 86400000L) {
                return false;
            }

            // 是否更新版本
            String lastShowVersion = AppPrefs.getRateLastShowVersion();
            String version;
            try {
                version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            // A prompt is offered only when the current version name differs from the one that
            // showRatePopup last stored.
            if (TextUtils.equals(lastShowVersion, version)) {
                return false;
            }

            Logger.info("UI.RatePopupHelper", "showed: " + showed +
                    "showCount: " + showCount +
                    "lastShowVersion: " + lastShowVersion +
                    "lastShowTime: " + lastShowTime +
                    "limitShowCount:" + limitShowCount +
                    "limitDateInterval：" + limitDateInterval);

            return true;
        }
        return false;
    }
}
