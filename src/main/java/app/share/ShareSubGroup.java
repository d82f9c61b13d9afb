/*
 * Extends the base item with a group id and an app type, read from either a data bundle or JSON
 * and written back to JSON under "group_id" and "app_type". Both read paths fall back to 0 for a
 * missing key, so a group without them reads as id 0, type 0.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sub-group of shareable content with a numeric group id and an app type
 * ({@link AppCategory.Kind} value) for app groups.
 */
public class ShareSubGroup extends BaseItem {
    private long groupId;
    private int appType;

    public ShareSubGroup(MediaType mediaType, DataBundle data) {
        super(mediaType, data);
    }

    public ShareSubGroup(MediaType mediaType, JSONObject json) throws JSONException {
        super(mediaType, json);
    }

    @Override
    protected void readFromBundle(DataBundle data) {
        super.readFromBundle(data);
        groupId = data.getLong("group_id", 0);
        appType = data.getInt("app_type", 0);
    }

    @Override
    protected void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        groupId = json.optLong("group_id", 0);
        appType = json.optInt("app_type", 0);
    }

    @Override
    protected void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        json.put("group_id", groupId);
        json.put("app_type", appType);
    }

    public long getGroupId() {
        return groupId;
    }

    public int getAppType() {
        return appType;
    }

    /**
     * getSubType and getCategory return the same appType value as getAppType, so all three getters
     * read one field.
     */
    public int getSubType() {
        return appType;
    }

    public int getCategory() {
        return appType;
    }

    /** An extra kept with the group (e.g. "loc"). */
    public Object getExtra(String key) {
        return get(key);
    }

    public java.util.List<MediaItem2> getAppItems() {
        return getItems();
    }
}
