/*
 * Wraps a playlist JSON object, keeping the object itself alongside fields read from it; missing
 * id, avatar and name become empty strings, while missing description and referrer stay null.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

public class Playlist {
    private String id;
    private String name;
    private String avatar;
    private String description;
    private String referrer;
    private long itemCount;
    private long playCount;

    private JSONObject json;

    public Playlist(JSONObject obj) throws JSONException {
        this.json = obj;

        this.id = obj.has("id") ? obj.getString("id") : "";
        this.avatar = obj.has("avatar") ? obj.getString("avatar") : "";
        this.name = obj.has("name") ? obj.getString("name") : "";
        this.description = obj.has("description") ? obj.getString("description") : null;
        this.referrer = obj.has("referrer") ? obj.getString("referrer") : null;
        // optLong gives 0 when item_count or play_count is absent or not numeric, so these two
        // reads never throw.
        this.itemCount = obj.optLong("item_count");
        this.playCount = obj.optLong("play_count");
    }

    @Override
    public String  toString() {
        // A null description prints as "null" here.
        return "[id = " + id + " name = " + name + " description" + description +"]";
    }
}
