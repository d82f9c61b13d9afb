/*
 * Returns true when the caller must stop: for a null activity, or after closing the activity
 * through the page router because the account cannot use the feature or is a type-one account.
 */
package app.share;

import android.app.Activity;

public class LoginChecker {

    public static final boolean guardActivity(Activity activity) {
        if (activity == null) {
            return true;
        }
        if (!AccountManager.getInstance().canUseFeature()) {
            PageRouterHolder.getRouter().finishActivityPage(activity);
            return true;
        }
        if (!AccountManager.getInstance().isTypeOneAccount()) {
            return false;
        }
        // With no pending account, the page is finished; otherwise it is closed.
        if (null == AccountManager.getInstance().getPendingAccount()) {
            PageRouterHolder.getRouter().finishActivityPage(activity);
        } else {
            PageRouterHolder.getRouter().closeActivityPage(activity);
        }
        return true;
    }
}
