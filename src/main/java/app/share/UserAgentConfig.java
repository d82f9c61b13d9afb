/*
 * Reads a User-Agent setting from JSON as a mode chosen by the type key plus a value string.
 */
package app.share;

import org.json.JSONObject;

/**
 * User-Agent定制
 *
 */
public class UserAgentConfig {
    public enum UaMode {
        RANDOM("random"),
        SYSTEM_UA("default"),
        API("api");

        private String val;
        UaMode(String v) {
            this.val = v;
        }

        public String getValue() {
            return val;
        }

        /**
         * Matches exactly and case-sensitively; an unknown string gives null rather than a default
         * mode.
         */
        public static UaMode fromValue(String value) {
            for (UaMode tt : UaMode.values()) {
                if (tt.getValue().equals(value))
                    return tt;
            }

            return null;
        }
    };

    private JSONObject json;
    private String value;
    private UaMode mode = UaMode.RANDOM;

    /**
     * Keeps mode at RANDOM and leaves value null.
     */
    public UserAgentConfig() {
    }

    public UserAgentConfig(JSONObject obj) {
        this.json = obj;
        this.value = obj.optString("value");
        // A missing type falls back to random, but an unrecognised type sets mode to null,
        // replacing the RANDOM default.
        this.mode = UaMode.fromValue(obj.optString("type", UaMode.RANDOM.getValue()));
    }
}
