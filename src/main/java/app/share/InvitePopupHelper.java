/*
 * Decides whether the invite dialog may be shown and, if so, shows it through TaskRunner.
 * shouldShowInvite works through these gates in order: a remote enable flag, a stored five-star
 * rating time, a previous OK, the days since the rating, the number of cancelled popups, the days
 * since the last cancel and a per-version popup count. All day counts come from integer division
 * by the length of a day, matching InviteDialog, which writes most of the preferences read here.
 * popupInviteIfNeeded runs the check at once and schedules showInviteDialog with the values 0 and
 * 2000.
 */
package app.share;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class InvitePopupHelper {
    /**
     * These defaults are used when remote config has no value. Because the fields are public,
     * static and mutable, any change affects every later check.
     */
    public static long dayIntervalForFiveStars = 3L;
    public static int noTouchDays = 7;
    public static int maxPopupPerVersion = 1;

    public static boolean shouldShowInvite(final BaseActivity3 activity) {
        // The feature is on by default unless the app flavor is restricted, and remote config can
        // override that.
        boolean inviteEnable = RemoteConfig.getBoolean("invite_friends_enable", !AppFlavor.isRestricted());
        if (inviteEnable) {
            long giveFiveStars = AppPrefs.getRateFiveStars();
            Logger.debug("UI.InviteDialogPopupHelper", "giveFiveStars" + giveFiveStars);
            // A stored value of 0 means no five-star rating is recorded, so the invite is never
            // shown.
            if (0 == giveFiveStars) {
                return false;
            } else {
                boolean touchOk = AppPrefs.isInviteFriendsOk();
                Logger.debug("UI.InviteDialogPopupHelper", "has touch ok" + touchOk);
                if (touchOk) {//just When value is touch ok,return;
                    return false;
                } else {
                    // Now is cut to the start of its epoch day, so that the differences below come
                    // out as whole days. For example, with a rating stored 2 days ago and the
                    // default of 3, the interval is 2 < 3 and the method returns false.
                    long now=System.currentTimeMillis() / (86400 * 1000) * (86400 * 1000);
                    long fiveStarInterval = (now - giveFiveStars) / (86400 * 1000);
                    Logger.debug("UI.InviteDialogPopupHelper", "giveFiveStars internal" +fiveStarInterval);
                    if (fiveStarInterval<RemoteConfig.getLong("invite_friends_day_internal_touch_five_stars", InvitePopupHelper.dayIntervalForFiveStars)){
                        return false;
                    }

                    int hasPopupTimes = AppPrefs.getInviteFriendsUiPopupTimes();
                    Logger.debug("UI.InviteDialogPopupHelper", "not touch ok, has popup times: " + hasPopupTimes);
                    // This counter is the one InviteDialog increments on each cancel, so the
                    // invite stops after three cancels.
                    if (hasPopupTimes < 3) {
                        // For example, a cancel on day D and a check on day D+7 give 7 >= 7 with
                        // the default, which passes, while D+6 fails.
                        long noInterval = (now - AppPrefs.getInviteFriendsNo()) / (86400 * 1000);
                        long deltaDays = RemoteConfig.getLong("invite_friends_day_internal_touch_no", (long) noTouchDays);
                        Logger.debug("UI.InviteDialogPopupHelper", "not touch ok, last popup internal: " + noInterval);
                        boolean touchedBetweenDays = noInterval >= deltaDays;
                        if (touchedBetweenDays) {
                            Logger.debug("UI.InviteDialogPopupHelper", "current app version: " + StringUtils.getAppVersion(AppContext.get(), activity.getPackageName()));
                            String versionName = "";
                            try {
                                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                                        activity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                                versionName = packageInfo.versionName;
                                Logger.debug("UI.InviteDialogPopupHelper", "current app version: " + versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            String lastVersion = AppPrefs.getInviteFriendsLastPopupVersion();
                            Logger.debug("UI.InviteDialogPopupHelper", "last popup app version: " + lastVersion);
                            // The per-version popup count is looked up under a preference key
                            // equal to the version name.
                            int latestAppPopupTimes = AppPrefs.getIntByKey(versionName);
                            Logger.debug("UI.InviteDialogPopupHelper", "current latest app version popup times: " + latestAppPopupTimes);
                            // Both branches apply the same test, so the result depends only on the
                            // per-version count and not on whether this version matches the last
                            // popup version.
                            if (TextUtils.equals(versionName, lastVersion)) {
                                Logger.debug("UI.InviteDialogPopupHelper", "current is the latest version: " + versionName);
                                if (latestAppPopupTimes < maxPopupPerVersion) { //每个版本只弹出一次
                                    return true;
                                }
                            } else {
                                Logger.debug("UI.InviteDialogPopupHelper", "current is the not latest version: " + lastVersion);
                                if (latestAppPopupTimes < maxPopupPerVersion) { //每个版本只弹出一次
                                    return true;
                                }

                            }
                        }

                    }
                }

            }
        }
        return false;
    }

    /**
     * A null activity is ignored, and any exception from showing the fragment is printed and
     * swallowed.
     */
    private static void showInviteDialog(BaseActivity3 activity) {
        if (activity == null) {
            return;
        }
        try {
            InviteDialog card = new InviteDialog();
            Logger.debug("UI.InviteDialogPopupHelper", "set up to popup invite dialog.");
            card.show(activity.getSupportFragmentManager(), "popupInviteFriendsCard");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void popupInviteIfNeeded(BaseActivity3 activity) {
        // The conditions are checked when this method runs, not when the scheduled task fires.
        // onComplete then shows the dialog without looking at its exception argument.
        if(InvitePopupHelper.shouldShowInvite(activity)){
            TaskRunner.schedule(new TaskRunner.TaskCallback() {
                @Override
                public void onComplete(Exception e) {
                    Logger.debug("UI.InviteDialogPopupHelper", "can popup: true");
                    showInviteDialog(activity);
                }
            }, 0, 2000);
        }
    }

}
