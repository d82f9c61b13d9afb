package app.share;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of shared content: an item ({@link MediaItem2}) or a group of items
 * ({@link BaseItem}). It is built from a {@link DataBundle} or from its JSON form, and carries
 * extras that travel with it (share-zone state, history records ...).
 */
public abstract class ContentEntry extends ListItem {
    private final MediaType mediaType;
    private String id;
    private String name;
    private final Map<String, Object> extras = new HashMap<String, Object>();

    public ContentEntry(MediaType mediaType, DataBundle data) {
        this.mediaType = mediaType;
        readFromBundle(data);
    }

    public ContentEntry(MediaType mediaType, JSONObject json) throws JSONException {
        this.mediaType = mediaType;
        readFromJson(json);
    }

    protected void readFromBundle(DataBundle data) {
        id = data.getString("id");
        name = data.getString("name");
    }

    protected void readFromJson(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.optString("name", null);
    }

    protected void writeToJson(JSONObject json) throws JSONException {
        json.put("id", id);
        if (name != null) {
            json.put("name", name);
        }
        json.put("type", mediaType.toString());
    }

    /**
     * The JSON form that the constructor reads back, or null when it cannot be written.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();
            writeToJson(json);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Splits an app item id "package_version" at its last '_' into (package, version); an id
     * without '_' gives (id, "").
     */
    public static Pair<String, String> splitId(String id) {
        int index = id.lastIndexOf('_');
        if (index < 0) {
            return new Pair<String, String>(id, "");
        }
        return new Pair<String, String>(id.substring(0, index), id.substring(index + 1));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    /** The label shown under the entry's icon. */
    public String getIconName() {
        return name;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public MediaType getContentType() {
        return mediaType;
    }

    public MediaType getType() {
        return mediaType;
    }

    public void put(String key, Object value) {
        extras.put(key, value);
    }

    public Object get(String key) {
        return extras.get(key);
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public void putExtra(String key, int value) {
        extras.put(key, value);
    }

    public void putExtra(String key, long value) {
        extras.put(key, value);
    }

    public boolean hasExtra(String key) {
        return extras.containsKey(key);
    }

    public int getIntExtra(String key, int fallback) {
        Object value = extras.get(key);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    public String getStringExtra(String key) {
        Object value = extras.get(key);
        return value != null ? value.toString() : null;
    }
}
