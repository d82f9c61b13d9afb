/*
 * Session values read from JSON, where every key is optional: missing strings become empty strings
 * and a missing expire_time becomes 0.
 */
package app.share;

import org.json.JSONObject;

public class UserSession {

    private String userId;
    private String sessionKey;
    private String authKey;
    private long expireTime;
    private String deviceId;

    public UserSession(JSONObject json) {
        this.userId = json.optString("user_id");
        this.sessionKey = json.optString("session_key");
        this.authKey = json.optString("auth_key");
        this.deviceId = json.optString("device_id");
        this.expireTime = json.optLong("expire_time");
    }
}
