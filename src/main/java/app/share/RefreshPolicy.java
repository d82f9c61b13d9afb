package app.share;

import android.content.Context;
import android.util.Pair;

/**
 * Decides whether a RemoteConfig fetch may run now: the network must be reachable (as for
 * {@link RemoteConfigGate#refreshIfNeeded}), the app must talk to its official domain, and not
 * through the legacy endpoints, which serve no config.
 */
public final class RefreshPolicy {

    public static final class Decision {
        private final boolean allowed;
        private final String reason;

        Decision(boolean allowed, String reason) {
            this.allowed = allowed;
            this.reason = reason;
        }

        public boolean isAllowed() {
            return allowed;
        }

        @Override
        public String toString() {
            return (allowed ? "allowed" : "denied") + ": " + reason;
        }
    }

    private RefreshPolicy() {
    }

    public static Decision evaluate(Context ctx, boolean officialDomain, boolean legacyEndpoints) {
        Pair<Boolean, Boolean> connectivity = NetworkUtil.getConnectivity(ctx);
        if (!(connectivity.first || connectivity.second)) {
            return new Decision(false, "network unreachable");
        }
        if (!officialDomain) {
            return new Decision(false, "not on the official domain");
        }
        if (legacyEndpoints) {
            return new Decision(false, "legacy endpoints");
        }
        return new Decision(true, "network reachable");
    }
}
