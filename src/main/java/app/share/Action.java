package app.share;

import org.json.JSONObject;

/**
 * What a tap on a card does, as the server sends it in an item's "action" object: its type and
 * its parameters.
 */
public class Action {
    private final String type;
    private final JSONObject params;

    private Action(String type, JSONObject params) {
        this.type = type;
        this.params = params;
    }

    public static Action parse(JSONObject json) {
        return new Action(json.optString("type", null), json);
    }
}
