/*
 * Holds one risky-app entry parsed from JSON; absent pkg or flag keys leave null or 0.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskApp {
    private String packageName;
    private int flags;
    
    public RiskApp(JSONObject json) throws JSONException {
        if(json.has("pkg")) {
            this.packageName = json.getString("pkg");
        }
        if(json.has("flag")) {
            this.flags = json.getInt("flag");
        }
    }
    
    public String getPackageName() {
        return packageName;
    }
    
    /**
     * Bitmask test: with flags 5, target 4 gives true and target 2 gives false.
     */
    public boolean hasFlag(int target) {
        return (target & flags) != 0;
    }
}
