package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message between two connected devices. It travels as JSON: its type, the sender and receiver
 * ids and a text payload; subclasses add their own fields in toJson and read them in fromJson.
 */
public class Message {

    private final String type;
    private String fromId = "";
    private String toId = "";
    private String payload = "";

    public Message(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getFromId() {
        return fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getPayload() {
        return payload;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("from", fromId);
        json.put("to", toId);
        json.put("payload", payload);
        return json;
    }

    /**
     * Reads the fields of a message of this type; the type itself was read to pick the class.
     */
    public void fromJson(JSONObject json) throws JSONException {
        fromId = json.optString("from");
        toId = json.optString("to");
        payload = json.optString("payload");
    }
}
