/*
 * Reads the risk level and the risky-app list from ConfigStore on every call, with no caching.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class RiskConfig extends RiskBase {

    public static int getRiskLevel() {
        return ConfigStore.getInt(AppContext.getContext(), "risk_app_level", 0);
    }
    
    /**
     * Every exception is swallowed. A malformed array yields an empty list, and a bad element
     * stops parsing, returning the entries before it.
     */
    public static List<RiskApp> getRiskAppList() {
        List<RiskApp> riskAppList = new ArrayList<RiskApp>();
        try {
            if(!ConfigStore.hasKey(AppContext.getContext(), "risk_app_list")) {
                return riskAppList;
            }
            String riskAppListString = ConfigStore.getString(AppContext.getContext(), "risk_app_list");
            JSONArray jsonArray = new JSONArray(riskAppListString);
            for(int i = 0 ; i < jsonArray.length(); ++i) {
            	RiskApp riskApp = new RiskApp(jsonArray.getJSONObject(i));
            	riskAppList.add(riskApp);
            }
        } catch (Exception e) {
        }
        return riskAppList;
    }
}
