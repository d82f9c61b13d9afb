/*
 * A single attached file: JSON-mapped metadata (digest, preview and stream urls, dimensions, chunk
 * size, transfer status) wrapped around a local MediaItem2 transfer task that holds the path,
 * title, url, mime type and size. Most accessors for those delegate to transferTask, so it must be
 * set before they are called. setTransferTask and setLength keep transStatus.total in step with
 * the task's size. toJson adds the task as an "item" object and fromJson rebuilds it through
 * TransferTaskFactory; identity is the digest plus the length.
 */
package app.share;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FileEntry extends BaseModel {

    @JsonKey(name = "digest")
    private String md5;

    @JsonKey(name = "medium_url")
    private String mediumUrl;

    @JsonKey(name = "stream_url")
    private String streamUrl;

    /**
     * Owned by this entry: setTransStatus copies into it instead of replacing it, so references
     * handed out by getTransStatus stay live.
     */
    @JsonKey(name = "trans_status")
    private AttachState transStatus = new AttachState();

    @JsonKey(name = "width")
    private int width;

    @JsonKey(name = "height")
    private int height;

    // 2 MiB
    @JsonKey(name = "cut_size")
    private long cutSize = 2097152L;

    @JsonKey(name = "display_name")
    private String displayName;

    /**
     * Local task objects outside the JsonKey fields; toJson writes only transferTask, under
     * "item".
     */
    private transient MediaItem2 transferTask;
    private transient MediaItem2 uploadTask;
    private long fileSize;

    @Override
    public String toString() {
        return "fileInfo:" + ", mTranStatus.state:" + transStatus.state +
                ", mTranStatus.progress:" + transStatus.transferred + ", mD5:" + md5 +
                ", mWidth:" + width + ", mHeight:" + height + ", mCutSize:" + cutSize +
                ", mMediumUrl:" + mediumUrl +", mStreamUrl:" + streamUrl;
    }

    /**
     * Copies each field of status into the owned object; status must not be null.
     */
    public FileEntry setTransStatus(AttachState status) {
        this.transStatus.state = status.state;
        this.transStatus.reason = status.reason;
        this.transStatus.error = status.error;
        this.transStatus.transferred = status.transferred;
        this.transStatus.total = status.total;
        this.transStatus.speed = status.speed;
        this.transStatus.timer = status.timer;

        return this;
    }

    public AttachState getTransStatus() {
        return this.transStatus;
    }

    public MediaItem2 getTransferTask() {
        return this.transferTask;
    }

    /**
     * The task must not be null, because its size immediately becomes the status total.
     */
    public FileEntry setTransferTask(MediaItem2 transferTask) {
        this.transferTask = transferTask;
        transStatus.setTotal(transferTask.getSize());
        return this;
    }

    public MediaItem2 getUploadTask() {
        return this.uploadTask;
    }

    public FileEntry setUploadTask(MediaItem2 transferTask) {
        this.uploadTask = transferTask;
        return this;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public FileEntry setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    /**
     * Path, title, url, mime type and size all live on transferTask, so each accessor below needs
     * it set.
     */
    public String getPath() {
        return this.transferTask.getPath();
    }

    public FileEntry setPath(String path) {
        this.transferTask.setPath(path);
        return this;
    }

    public String getTitle() {
        return this.transferTask.getTitle();
    }

    /**
     * Sets the thumbnail's url (a local thumb path until the server gives one), which
     * getRemoteUrl and getPreviewUrl read.
     */
    public FileEntry setTitle(String title) {
        this.transferTask.setUrl(title);
        return this;
    }

    public String getMd5() {
        return this.md5;
    }

    public FileEntry setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    /**
     * A zero task size is reported as 1, so an empty file gives length 1; equals, getChunkCount
     * and the folder size sum all see this value.
     */
    public long getLength() {
        long length = this.transferTask.getSize();
        return length == 0 ? 1 : length;
    }

    public FileEntry setLength(long length) {
        this.transferTask.setSize(length);
        this.transStatus.setTotal(length);
        return this;
    }

    public long getCutSize() {
        return cutSize;
    }

    public FileEntry setCutSize(long cutSize) {
        // Zero is refused before it can reach getChunkCount.
        Preconditions.isTrue(cutSize != 0);
        this.cutSize = cutSize;
        return this;
    }

    public String getMimeType() {
        return this.transferTask.getMimeType().toString();
    }

    public String getRemoteUrl() {
        return this.transferTask.getUrl();
    }

    public FileEntry setMediumUrl(String url) {
        this.mediumUrl = url;
        return this;
    }

    public String getPreviewUrl() {
        // The medium url is preferred; with none set, it falls back to the task's url.
        return TextUtils.isEmpty(mediumUrl) ? this.transferTask.getUrl() : mediumUrl;
    }

    public String getMediumUrl() {
        return this.mediumUrl;
    }

    /**
     * Counts as remote only when the task url starts with "http", which also matches "https";
     * hasRemoteUrl accepts any nonempty url.
     */
    public boolean isRemote() {
        return !TextUtils.isEmpty(this.transferTask.getUrl()) && this.transferTask.getUrl().startsWith("http");
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    public void setStreamUrl(String url) {
        this.streamUrl = url;
    }

    public boolean hasRemoteUrl() {
        return !TextUtils.isEmpty(this.transferTask.getUrl());
    }

    /**
     * Video and music items report their own duration. For other items a stored 0 is reported as -1.
     */
    public long getFileSize() {
        if (transferTask instanceof VideoItem) {
            return ((VideoItem)transferTask).getDuration();
        } else if (transferTask instanceof MusicItem) {
            return ((MusicItem)transferTask).getDuration();
        } else {
            return fileSize == 0 ? -1 : fileSize;
        }
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getWidth() {
        return this.width;
    }

    public FileEntry setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return this.height;
    }

    public FileEntry setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * Clears state, reason, error and transferred, but keeps total, speed and timer.
     */
    public void resetProgress() {
        this.transStatus.state = 0;
        this.transStatus.reason = 0;
        this.transStatus.transferred = 0;
        this.transStatus.error = 0;
    }

    public long getTotalSize() {
        return transferTask.getTotalSize();
    }

    public int getChunkCount() {
        // Splits the reported length, which is at least 1, into cutSize pieces through ChunkMath.
        return ChunkMath.chunkCount(getLength(), cutSize);
    }

    public synchronized long getProgress() {
        return this.transStatus.transferred;
    }

    @Override
    public String toJson() {
        // transferTask is added by hand under "item" from its own toJsonObject; with no task, or
        // on a JSON error, the base string is returned as is.
        String json = super.toJson();
        try {
            if (transferTask != null) {
                JSONObject obj = new JSONObject(json);
                obj.put("item", transferTask.toJsonObject());
                return obj.toString();
            }
        } catch (JSONException e) {
            Logger.e("FileInfo", e);
        }

        return json;
    }

    @Override
    protected void fromJson(JSONObject json) {
        try {
            // The item's "type" picks the MediaItem2 subclass the factory builds; on any failure
            // the error is logged and transferTask keeps its previous value.
            JSONObject obj = json.getJSONObject("item");
            MediaType type = MediaType.fromString(obj.getString("type"));
            transferTask = TransferTaskFactory.create(type, obj);
        } catch (Exception e) {
            Logger.e("FileInfo", e);
        }
    }

    @Override
    public int hashCode() {
        // Uses only the digest, matching equals, which requires equal digests.
        return this.md5.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof FileEntry) {
            FileEntry fileInfo = (FileEntry) o;
            // TextUtils.equals treats two null digests as equal; lengths come from getLength, so
            // both entries need a transfer task.
            return TextUtils.equals(this.md5, fileInfo.getMd5()) && this.getLength() == fileInfo.getLength();
        }

        return false;
    }
}
