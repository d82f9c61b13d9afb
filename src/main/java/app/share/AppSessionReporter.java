package app.share;

import java.util.HashMap;

/**
 * Reports a signed-in session: sent when a sign-in by phone completes, with the account it
 * signed in.
 */
public class AppSessionReporter {

    public void report() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(AccountManager.getInstance().getUid()));
        params.put("identity", AccountTypeHelper.getAccountType(AccountManager.getInstance().getAccount()));
        StatsReporter.onEvent(AppContext.get(), "App_Session", params);
    }
}
