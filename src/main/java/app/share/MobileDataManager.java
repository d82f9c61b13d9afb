package app.share;

/**
 * Remembers how the user met the mobile data tip, in the "mobile_data" preferences: how often and
 * when it was shown, how often the settings were opened from it, and the last checkbox state.
 */
public final class MobileDataManager {
    private static final MobileDataManager INSTANCE = new MobileDataManager();

    private MobileDataManager() {
    }

    public static MobileDataManager getInstance() {
        return INSTANCE;
    }

    private static PrefStore store() {
        return new PrefStore(AppContext.get(), "mobile_data");
    }

    public synchronized void onTipShown() {
        PrefStore store = store();
        store.putInt("tip_shown_count", store.getInt("tip_shown_count", 0) + 1);
        store.putLong("tip_shown_time", System.currentTimeMillis());
    }

    public synchronized void onSettingsOpened() {
        PrefStore store = store();
        store.putInt("settings_opened_count", store.getInt("settings_opened_count", 0) + 1);
    }

    public synchronized void setConfirmChecked(boolean checked) {
        store().putBoolean("confirm_checked", checked);
    }
}
