package app.share;

/**
 * How the app treats mobile data during shares, as the server config "mobile_data_policy" says
 * (0 no monitoring, 1 alert, 2 no alert at all; no monitoring when unset or unknown).
 */
public final class MobileDataMonitor {

    public enum MobileDataPolicy {
        NO_MONITOR, ALERT, NO_ANY_ALERT
    }

    private MobileDataMonitor() {
    }

    public static MobileDataPolicy getPolicy() {
        int value = ConfigStore.getInt(AppContext.get(), "mobile_data_policy", 0);
        MobileDataPolicy[] policies = MobileDataPolicy.values();
        return value >= 0 && value < policies.length ? policies[value] : MobileDataPolicy.NO_MONITOR;
    }
}
