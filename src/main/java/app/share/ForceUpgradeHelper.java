package app.share;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Follows the apps sent to peers so they could upgrade to this phone's version (the items that
 * carry "extra_trans_force_upgrade_portal"): each result is reported with the portal that asked
 * for it.
 */
public final class ForceUpgradeHelper {

    private ForceUpgradeHelper() {
    }

    /**
     * @param peer   the peer the app went to; null when it is no longer known
     * @param portal where the upgrade was asked for
     */
    public static void onAppSent(AppConfig peer, boolean success, String portal) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("result", success ? "success" : "failed");
        params.put("portal", portal);
        params.put("peer_id", peer != null ? peer.id : null);
        params.put("peer_app_ver", peer != null ? String.valueOf(peer.appVersion) : null);
        StatsReporter.reportEvent(AppContext.get(), "ForceUpgradeAppSent", params);
        Logger.info("ForceUpgradeHelper", "app sent for upgrade to " + (peer != null ? peer.id : "?") + ": " + success);
    }
}
