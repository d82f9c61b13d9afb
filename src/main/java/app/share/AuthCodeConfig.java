/*
 * Holds the verification-code settings, a code length and an interval time, which default to 4 and
 * 60 or are read from the "auth_code_len" and "interval_time" JSON keys.
 */
package app.share;

import java.io.Serializable;

import org.json.JSONObject;

public class AuthCodeConfig implements Serializable {
    private int authCodeLen;
    private int intervalTime;

    public AuthCodeConfig() {
        authCodeLen = 4;
        intervalTime = 60;
    }

    /**
     * optInt falls back to the same defaults when a key is missing or not numeric.
     */
    public AuthCodeConfig(JSONObject json) {
        authCodeLen = json.optInt("auth_code_len", 4);
        intervalTime = json.optInt("interval_time", 60);
    }

    public int getAuthCodeLen() {
        return authCodeLen;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

}
