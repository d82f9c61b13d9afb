package app.share;

/**
 * The kind of the signed-in account as analytics report it: "guest" for a guest account,
 * "user" for a registered one, "unknown" without an account.
 */
public final class AccountTypeHelper {

    private AccountTypeHelper() {
    }

    public static String getAccountType(UserProfile account) {
        if (account == null) {
            return "unknown";
        }
        return AccountManager.getInstance().isGuestAccount() ? "guest" : "user";
    }
}
