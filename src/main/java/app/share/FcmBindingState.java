package app.share;

/**
 * Whether the push token of this install is bound to the signed-in account on the server, kept
 * in the settings so that a bound token is not sent again after a restart.
 */
public final class FcmBindingState {

    private static final String KEY_BOUND = "fcm_token_bound";

    private FcmBindingState() {
    }

    public static boolean isBound() {
        return new SettingsStore(AppContext.get()).getBoolean(KEY_BOUND, false);
    }

    public static void setBound(boolean bound) {
        new SettingsStore(AppContext.get()).setBoolean(KEY_BOUND, bound);
    }
}
