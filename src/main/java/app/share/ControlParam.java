/*
 * Base command parameter whose JSON form comes from toJSON, a hook that subclasses fill; as it
 * stands it writes an empty object and reads nothing.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlParam {
    private String value;

    public ControlParam() {
    }

    public ControlParam(JSONObject json) throws JSONException {
        fromJSON(json);
    }

    /**
     * The value is kept apart from the JSON form; ControlMessage sets it from the message payload.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            toJSON(json);
            return json.toString();
        } catch (JSONException e) {
            // A JSONException from a subclass hook is logged here rather than thrown to the
            // caller.
            Logger.error("ControlParam", "toJSON:" + e.toString());
            return "";
        }
    }

    protected void fromJSON(JSONObject json)  throws JSONException {
    }

    protected void toJSON(JSONObject json)  throws JSONException {
    }
}
