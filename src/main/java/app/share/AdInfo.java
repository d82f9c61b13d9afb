/*
 * Holds one ad record parsed from JSON, where "id" is required and a missing "placement" is stored
 * as -1.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {
    private String adId;
    private int placement;

    public AdInfo(JSONObject json) throws JSONException {
        adId = json.getString("id");
        placement = json.has("placement") ? json.getInt("placement") : -1;
    }

    @Override
    public String toString() {
        return "adId = " + adId + " placement = " + placement;
    }
}
