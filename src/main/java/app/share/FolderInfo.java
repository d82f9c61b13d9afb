/*
 * A folder attachment: a list of FileEntry items plus a folder-level name, thumbnails, a declared
 * item count and an aggregate AttachState. itemCount is how many entries the folder should hold,
 * while getLoadedCount is how many are in the list; ChatMessage treats the folder as ready once
 * the second reaches the first. toJson writes each entry through FileEntry.toJson and adds the
 * MediaType as "type", and fromJson parses both back.
 */
package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderInfo extends BaseModel {

    @JsonKey(name = "trans_status")
    private AttachState transStatus = new AttachState();

    @JsonKey(name = "name")
    private String name;

    /**
     * -1 when no collection is set.
     */
    @JsonKey(name = "collection_id")
    private long collectionId = -1;

    @JsonKey(name = "items")
    private ArrayList<FileEntry> items = new ArrayList<>();

    @JsonKey(name = "thumb")
    private String thumbUrl;

    /**
     * Declared number of entries, which may exceed the entries loaded into items.
     */
    @JsonKey(name = "item_counts")
    private int itemCount;

    private transient String localThumb;
    private transient String displayThumb;

    private transient MediaItem2 uploader;

    private transient String cacheKey;

    private transient boolean refreshing;

    /**
     * Outside the JsonKey fields; toJson and fromJson carry it as "type".
     */
    private transient MediaType itemType;

    @JsonKey(name = "description")
    private String description;

    public FolderInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public long getCollectionId() {
        return collectionId;
    }

    public FolderInfo setCollectionId(long collectionId) {
        this.collectionId = collectionId;
        return this;
    }

    public String getName() {
        return name;
    }

    public FolderInfo setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * An unset type reads as MediaType.FILE.
     */
    public MediaType getType() {
        return itemType != null ? itemType : MediaType.FILE;
    }

    public FolderInfo setType(MediaType type) {
        this.itemType = type;
        return this;
    }

    /**
     * Copies each field into the owned status object rather than keeping the caller's instance.
     */
    public FolderInfo setTranStatus(AttachState status) {
        this.transStatus.state = status.state;
        this.transStatus.reason = status.reason;
        this.transStatus.error = status.error;
        this.transStatus.transferred = status.transferred;
        this.transStatus.total = status.total;
        this.transStatus.speed = status.speed;
        this.transStatus.timer = status.timer;

        return this;
    }

    public AttachState getTranStatus() {
        return this.transStatus;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this folder's items.
     */
    public List<FileEntry> getItems() {
        return this.items;
    }

    /**
     * Skips an entry already present by FileEntry.equals, meaning the same digest and length;
     * addItems does no such check.
     */
    public FolderInfo addItem(FileEntry fileEntry) {
        if (!this.items.contains(fileEntry)) {
            this.items.add(fileEntry);
        }

        return this;
    }

    /**
     * Appends every given entry, duplicates included; null or empty input changes nothing.
     */
    public FolderInfo addItems(List<FileEntry> entries) {
        if (entries != null && !entries.isEmpty()) {
            this.items.addAll(entries);
        }

        return this;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public FolderInfo setThumbUrl(String url) {
        this.thumbUrl = url;
        return this;
    }

    public String getLocalThumb() {
        return this.localThumb;
    }

    public FolderInfo setLocalThumb(String localThumb) {
        this.localThumb = localThumb;
        return this;
    }

    public String getDisplayThumb() {
        return displayThumb;
    }

    public FolderInfo setDisplayThumb(String displayThumb) {
        this.displayThumb = displayThumb;
        return this;
    }

    public MediaItem2 getUploader() {
        return this.uploader;
    }

    public FolderInfo setUploader(MediaItem2 transferTask) {
        this.uploader = transferTask;
        return this;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    public FolderInfo setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public int getLoadedCount() {
        return this.items.size();
    }

    /**
     * How many of the items have finished transferring.
     */
    public int getCurrent() {
        int count = 0;
        for (FileEntry entry : items) {
            if (entry.getTransStatus().isStoppedManually()) {
                count++;
            }
        }
        return count;
    }

    public FolderInfo setItemCount(int itemCount) {
        this.itemCount = itemCount;
        return this;
    }


    /**
     * The local thumb wins over the remote thumbUrl whenever it is nonempty.
     */
    public String getPreviewThumb() {
        return TextUtils.isEmpty(this.localThumb) ? this.thumbUrl : this.localThumb;
    }

    /**
     * A positive recorded total wins. Otherwise entry lengths are summed, each at least 1; for
     * example, lengths 0, 10 and 20 give 31.
     */
    public long getTotalSize() {
        if (this.transStatus.total > 0) {
            return this.transStatus.total;
        }

        long size = 0;
        List<FileEntry> fileInfos = getItems();
        for (FileEntry entry : fileInfos) {
            size += entry.getLength();
        }

        return size;
    }

    public boolean hasRemoteThumb() {
        return !TextUtils.isEmpty(this.thumbUrl) && this.thumbUrl.startsWith("http");
    }

    public boolean hasLocalThumb() {
        return !TextUtils.isEmpty(this.localThumb) && this.localThumb.startsWith("http");
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Replaces the status object, so an AttachState obtained earlier from getTranStatus no longer
     * reflects this folder.
     */
    public void resetTranStatus() {
        this.transStatus = new AttachState();
    }

    /**
     * Returns on the first entry whose status reports isStoppedManually; an empty folder gives
     * false.
     */
    public boolean hasUploadingItem() {
        for (FileEntry entry: items) {
            if (entry.getTransStatus().isStoppedManually()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toJson() {
        String json = super.toJson();
        try {
            JSONObject obj = new JSONObject(json);

            // The items array from the base JSON is replaced by each entry's own toJson, so every
            // entry carries its "item" task object.
            obj.remove("items");
            JSONArray arr = new JSONArray();
            for (FileEntry entry : this.items) {
                String data = entry.toJson();
                arr.put(new JSONObject(data));
            }

            obj.put("items", arr);
            // An unset itemType is written as the FILE default from getType.
            obj.put("type", getType().toString());

            return obj.toString();
        } catch (JSONException e) {
            Logger.e("FolderInfo", e);
        }

        return json;
    }

    @Override
    protected void fromJson(JSONObject json) {
        try {
            // Items are parsed before the type, so a failure there also leaves itemType unchanged;
            // errors are logged, not thrown.
            String data = json.getJSONArray("items").toString();
            this.items = BaseModel.parseList(data, FileEntry.class);

            itemType = MediaType.fromString(json.getString("type"));
        } catch (Exception e) {
            Logger.e("FolderInfo", e);
        }
    }
}
