/*
 * Reads the unread total from SessionManager, caps it at 999 and puts it on the launcher icon
 * badge through ShortcutBadger. The count goes either directly or, for launchers picked out by
 * package name, attached to a notification. Neither method keeps any state.
 */
package app.share;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeHelper {
    public static void showBadge(Context context) {
        int count = SessionManager.getInstance().getUnreadTotal();
        // Caps the badge number: an unread total of 1500 shows as 999, while 42 passes unchanged.
        count = Math.min(count, 999);
        Intent badgeIntent = new Intent("android.intent.action.MAIN");
        badgeIntent.addCategory("android.intent.category.HOME");
        Logger.debug("BadgeHelper", "show badge success " + ShortcutBadger.applyCount(context, count));
    }

    /**
     * Looks up the default home launcher. A MIUI launcher gets the count attached to the
     * notification, and any other launcher gets it through ShortcutBadger.applyCount.
     */
    public static void showBadgeWithNotification(Context context, Notification notification) {
        int count = SessionManager.getInstance().getUnreadTotal();
        count = Math.min(count, 999);
        Intent noEffect = new Intent("android.intent.action.MAIN");
        noEffect.addCategory("android.intent.category.HOME");
        // Resolves which app answers the home intent, which is the default launcher, so its
        // package name decides how the count is delivered.
        ActivityInfo noEffectLauncher = context.getPackageManager().resolveActivity(noEffect, PackageManager.MATCH_DEFAULT_ONLY)
            .activityInfo;
        boolean isMiuiLauncher = noEffectLauncher.packageName.contains("miui");

        if (isMiuiLauncher) {
            ShortcutBadger.applyNotification(context, notification, count);
        } else {
            Logger.debug("BadgeHelper", "show badge success " + ShortcutBadger.applyCount(context, count));
        }
    }
}
