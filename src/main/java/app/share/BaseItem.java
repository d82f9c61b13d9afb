package app.share;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of shared content: sub-groups (folders, albums, app kinds) and items. A group read from
 * a bundle is empty and not loaded until a source fills it through {@link #setItems}.
 */
public class BaseItem extends ContentEntry {
    private final List<BaseItem> subGroups = new ArrayList<BaseItem>();
    private final List<MediaItem2> items = new ArrayList<MediaItem2>();
    private String path;
    private boolean hidden;
    private boolean loaded;

    public BaseItem(MediaType mediaType, DataBundle data) {
        super(mediaType, data);
    }

    public BaseItem(MediaType mediaType, JSONObject json) throws JSONException {
        super(mediaType, json);
    }

    @Override
    protected void readFromBundle(DataBundle data) {
        super.readFromBundle(data);
        path = data.getString("file_path");
        hidden = data.getBoolean("is_hidden", false);
    }

    @Override
    protected void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        path = json.optString("file_path", null);
        hidden = json.optBoolean("is_hidden", false);
    }

    @Override
    protected void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        json.put("is_container", true);
        json.putOpt("file_path", path);
        if (hidden) {
            json.put("is_hidden", true);
        }
    }

    /** A new group of the same type with the same id and name, and none of the contents. */
    public BaseItem copy() {
        DataBundle data = new DataBundle();
        data.put("id", getId());
        data.put("name", getName());
        data.put("file_path", path);
        data.put("is_hidden", hidden);
        return new BaseItem(getMediaType(), data);
    }

    /** Replaces the contents (null stands for none) and marks the group loaded. */
    public synchronized void setItems(List<BaseItem> groups, List<MediaItem2> newItems) {
        subGroups.clear();
        items.clear();
        if (groups != null) {
            subGroups.addAll(groups);
        }
        if (newItems != null) {
            items.addAll(newItems);
        }
        loaded = true;
    }

    public synchronized void addContainer(BaseItem group) {
        subGroups.add(group);
        loaded = true;
    }

    public synchronized void addItem(MediaItem2 item) {
        items.add(item);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isScanned() {
        return loaded;
    }

    /** Identifies the group for grouping rules: its folder path, else its id. */
    public String getKey() {
        return path != null ? path : getId();
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getPath() {
        return path;
    }

    public List<BaseItem> getSubGroups() {
        return subGroups;
    }

    public List<BaseItem> getSubContainers() {
        return subGroups;
    }

    public List<BaseItem> getFolders() {
        return subGroups;
    }

    public List<MediaItem2> getItems() {
        return items;
    }

    public List<MediaItem2> getChildren() {
        return items;
    }

    public List<MediaItem2> getMediaItems() {
        return items;
    }

    public MediaItem2 getItem(int index) {
        return items.get(index);
    }

    public MediaItem2 getChild(int index) {
        return items.get(index);
    }

    public MediaItem2 getMediaItem(int index) {
        return items.get(index);
    }

    /** The item at index to show as the group's cover, or null when there is none. */
    public MediaItem2 getCover(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int getCount() {
        return items.size();
    }

    public int getItemCount() {
        return items.size();
    }

    public int getChildCount() {
        return items.size();
    }

    public int getMediaCount() {
        return items.size();
    }

    /** Items of this group and of all its sub-groups. */
    public synchronized int getTotalItemCount() {
        int count = items.size();
        for (BaseItem group : subGroups) {
            count += group.getTotalItemCount();
        }
        return count;
    }

    public int getTotalCount() {
        return getTotalItemCount();
    }

    public int getDisplayCount() {
        return getTotalItemCount();
    }
}
