/*
 * Entry points that decide when to trigger a Remote Config fetch. refreshIfNeeded fetches whenever
 * either connectivity flag from NetworkUtil is true. refreshIfAllowed fetches only when
 * RefreshPolicy allows it.
 */
package app.share;

import android.content.Context;
import android.util.Pair;

/**
 * RemoteConfig fetch 时机与策略的统一入口。
 */
public class RemoteConfigGate {

    /**
     * @param ctx  上下文
     * @return     是否确实触发了一次 fetch
     */
    public static boolean refreshIfNeeded(Context ctx) {
        Pair<Boolean, Boolean> connectivity = NetworkUtil.getConnectivity(ctx);
        // Either flag of the pair counts as reachable. The return value says whether fetchConfig
        // was called, not whether the fetch succeeded.
        boolean networkReachable = connectivity.first || connectivity.second;
        if (!networkReachable) {
            return false;
        }
        RemoteConfig.fetchConfig(ctx);
        return true;
    }


    public static void refreshIfAllowed(Context ctx, boolean officialDomain, boolean legacyEndpoints) {
        // Both flags are passed through to RefreshPolicy unchanged; this method adds no network
        // check of its own.
        if (!RefreshPolicy.evaluate(ctx, officialDomain, legacyEndpoints).isAllowed()) {
            return;
        }

        RemoteConfig.fetchConfig(ctx);
    }
}
