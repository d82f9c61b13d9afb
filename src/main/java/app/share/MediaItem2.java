/*
 * Keeps the file metadata of one shareable item and converts it to and from a DataBundle or a JSON
 * object under the same keys. Each read or write override first lets ContentEntry handle the
 * fields it holds. The many getters are aliases over a few fields: three names for the path and
 * four for the size.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shareable item: a file on this phone (path, size, media id, modification date) or one
 * offered by a peer (url). Photos, music, videos, apps and plain files extend it.
 */
public class MediaItem2 extends ContentEntry {
    private String version;
    private String filePath;
    private long fileSize;
    private boolean hasThumbnail;
    private boolean exists;
    private String mediaId;
    private long dateModified;
    private String mimeType;
    private String url;
    /**
     * Not part of the bundle or JSON form: no read or write method here touches it, so it does not
     * survive a round trip through either.
     */
    private boolean finished;

    public MediaItem2(MediaType mediaType, DataBundle data) {
        super(mediaType, data);
    }

    public MediaItem2(MediaType mediaType, JSONObject json) throws JSONException {
        super(mediaType, json);
    }

    @Override
    protected void readFromBundle(DataBundle data) {
        // The parent reads its own fields first; keys missing from the bundle leave the numbers at
        // 0 and the flags false.
        super.readFromBundle(data);
        version = data.getString("ver");
        filePath = data.getString("file_path");
        fileSize = data.getLong("file_size", 0);
        hasThumbnail = data.getBoolean("has_thumbnail", false);
        exists = data.getBoolean("is_exist", false);
        mediaId = data.getString("media_id");
        dateModified = data.getLong("date_modified", 0);
        mimeType = data.getString("mimetype");
        url = data.getString("url");
    }

    @Override
    protected void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        // Absent keys give null strings and 0 or false. This matches what writeToJson produces for
        // such values, since it leaves null strings out.
        version = json.optString("ver", null);
        filePath = json.optString("file_path", null);
        fileSize = json.optLong("file_size", 0);
        hasThumbnail = json.optBoolean("has_thumbnail", false);
        exists = json.optBoolean("is_exist", false);
        mediaId = json.optString("media_id", null);
        dateModified = json.optLong("date_modified", 0);
        mimeType = json.optString("mimetype", null);
        url = json.optString("url", null);
    }

    @Override
    protected void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        // putOpt skips a null value, so unset strings leave no key; the numbers and flags are
        // always written, 0 and false included.
        json.putOpt("ver", version);
        json.putOpt("file_path", filePath);
        json.put("file_size", fileSize);
        json.put("has_thumbnail", hasThumbnail);
        json.put("is_exist", exists);
        json.putOpt("media_id", mediaId);
        json.put("date_modified", dateModified);
        json.putOpt("mimetype", mimeType);
        json.putOpt("url", url);
    }

    public JSONObject toJson() {
        // toJson and toJsonObject both return the parent's toJSONObject result.
        return toJSONObject();
    }

    public JSONObject toJsonObject() {
        return toJSONObject();
    }

    public String getPath() {
        return filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLocalPath() {
        return filePath;
    }

    /**
     * Changes what getPath, getFilePath and getLocalPath all return.
     */
    public void setPath(String path) {
        this.filePath = path;
    }

    public long getSize() {
        return fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getLength() {
        return fileSize;
    }

    /** A single item's total is its own size. */
    public long getTotalSize() {
        return fileSize;
    }

    public void setSize(long size) {
        this.fileSize = size;
    }

    public String getMediaId() {
        return mediaId;
    }

    /** Identifies the item's content for caches: the media id, else the id. */
    public String getIdentifier() {
        // Example: with mediaId null, an item whose id is "a1" yields "a1"; once a media id is
        // set, it takes precedence.
        return mediaId != null ? mediaId : getId();
    }

    public long getDate() {
        return dateModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MediaType getKind() {
        return getMediaType();
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
