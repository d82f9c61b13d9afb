/*
 * Carries a share request or its answer between devices as JSON under the message type
 * "share_message". toJson and fromJson let the base class handle its own keys first, then write or
 * read "action" and "user_id".
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A share request between devices, or its answer: the action ("share_user_request",
 * "share_user_agree", "share_user_reject") and the user it concerns.
 */
public class ShareMessage extends Message {

    private String action;
    private String userId;

    public ShareMessage(String action, String userId) {
        super("share_message");
        this.action = action;
        this.userId = userId;
    }

    public String getAction() {
        return action;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("action", action);
        json.put("user_id", userId);
        return json;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);
        // optString gives an empty string for a missing key instead of throwing, so a message
        // without these keys still loads.
        action = json.optString("action");
        userId = json.optString("user_id");
    }
}
