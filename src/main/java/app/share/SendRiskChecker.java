package app.share;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the apps of a selection that the risk list (RiskConfig) marks with a flag, e.g. 2 for
 * apps not to be sent.
 */
public final class SendRiskChecker {

    private SendRiskChecker() {
    }

    public static List<ContentEntry> getRiskItems(List<? extends ContentEntry> items, int flag) {
        List<ContentEntry> risky = new ArrayList<ContentEntry>();
        if (items == null || items.isEmpty()) {
            return risky;
        }
        Set<String> packages = new HashSet<String>();
        for (RiskApp app : RiskConfig.getRiskAppList()) {
            if (app.getPackageName() != null && app.hasFlag(flag)) {
                packages.add(app.getPackageName());
            }
        }
        if (packages.isEmpty()) {
            return risky;
        }
        for (ContentEntry item : items) {
            if (item instanceof AppItem && packages.contains(((AppItem) item).getPackageName())) {
                risky.add(item);
            }
        }
        return risky;
    }
}
