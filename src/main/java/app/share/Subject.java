/*
 * Topic or collection parsed from JSON, with header fields, an image, an action and an ordered
 * list of feed items.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subject extends ContentBase {

    private String id;
    private String type;
    private String title;
    private String subtitle;
    private String description;
    private long updateTimestamp;
    private String headColor;
    private Image image;
    private Action action;
    private int itemCount;
    private String superscript;
    private List<CloudItem> items = new ArrayList<>();

    // Parsed after field initialization so that items is already allocated
    public Subject(JSONObject json) throws JSONException {
        this.parse(json);
    }

    /**
     * Every field is optional and keeps its default when its key is absent.
     */
    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        if (json.has("id")) {
            id = json.getString("id");
        }
        if (json.has("title")) {
            title = json.getString("title");
        }
        if (json.has("type")) {
            type = json.getString("type");
        }
        if (json.has("subtitle")) {
            subtitle = json.getString("subtitle");
        }
        if (json.has("description")) {
            this.description = json.getString("description");
        }

        if (json.has("update_timestamp")) {
            updateTimestamp = json.getLong("update_timestamp");
        }
        if (json.has("head_map_color")) {
            headColor = json.getString("head_map_color");
        }
        if (json.has("img")) {
            // The cast throws ClassCastException when "img" is present but is not a JSON object.
            image = new Image((JSONObject) json.get("img"));
        }
        if (json.has("items")) {
            JSONArray itemsJsonArray = json.getJSONArray("items");
            // Each item records its position in the array, so the third entry gets index 2.
            for (int i = 0; i < itemsJsonArray.length(); i++) {
                // Unlike children inside CloudItem, a failing item here is not caught, so one bad
                // entry makes the whole Subject fail to parse.
                CloudItem item = new CloudItem(itemsJsonArray.getJSONObject(i));
                item.setIndex(i);
                items.add(item);
            }
        }
        action = json.has("action") ? Action.parse(json.getJSONObject("action")) : null;
        // A missing count gives 0 and a missing superscript gives an empty string.
        itemCount = json.optInt("item_count");
        superscript = json.optString("superscript");
    }

    @Override
    public String toString() {
        return "SZSubject{" +
                "mId='" + id + '\'' +
                ", mType='" + type + '\'' +
                '}';
    }
}
