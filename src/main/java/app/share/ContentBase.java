/*
 * Base for parsed content models, keeping the raw JSON and a position index. Subclasses override
 * parse and call super first, so getJson returns their source object.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentBase {
    private JSONObject json;
    private int index;

    public ContentBase() {
    }

    /**
     * Calls the overridable parse, which runs before subclass field initializers.
     */
    public ContentBase(JSONObject json) throws JSONException {
        this.parse(json);
    }

    public void parse(JSONObject json) throws JSONException {
        this.json = json;
    }

    public void setIndex(int i) {
        index = i;
    }

    public int getIndex() {
        return index;
    }

    public JSONObject getJson() {
        return json;
    }
}
