package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes optional string fields of org.json objects: an absent or null field reads as
 * null, and a null value is not written.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String getString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    public static void putString(JSONObject json, String key, String value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }
}
