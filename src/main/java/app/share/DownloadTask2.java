package app.share;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that downloads one share record's file (or its thumbnail) from the peer that offers it.
 * The bytes go to a cache file beside the target and are moved into place once complete; the
 * peer's address and token come from its config (configure) before the task runs.
 */
public class DownloadTask2 extends Task {

    /**
     * When set, downloads over a stream protocol always start again from zero.
     */
    public static boolean streamResumeDisabled = false;

    /**
     * Set when a run moved no bytes: the channel to use when the task is started again (STP the
     * HTTP one, TCP the stream one).
     */
    public enum TaskStatus {
        NONE, STP, TCP
    }

    /**
     * What the runs of this task moved and how long they took.
     */
    public static class Stats {
        public long downloadedBytes;
        public long connectTime;
        public long responseTime;
        public long transferTime;
        public int retryCount;
        public long averageSpeed;
        public Class<?> protocolClass;
    }

    /** Where a resumed task starts; 0 for a new one. */
    public long resumeOffset;
    public final Stats stats = new Stats();

    private final DownloadItem item;
    private final CacheFile targetFile;
    private final boolean thumbnail;
    private final long totalLength;
    private volatile long downloadedLength;
    private volatile TaskStatus status = TaskStatus.NONE;
    private String host;
    private int port;
    private String token;

    public DownloadTask2(DownloadItem item, CacheFile targetFile, boolean thumbnail, long totalLength) {
        this.item = item;
        this.targetFile = targetFile;
        this.thumbnail = thumbnail;
        this.totalLength = totalLength;
    }

    public DownloadItem getItem() {
        return item;
    }

    public CacheFile getTargetFile() {
        return targetFile;
    }

    public CacheFile getFile() {
        return targetFile;
    }

    /**
     * The partial download, beside the target: "name.tmp".
     */
    public CacheFile getCacheFile() {
        java.io.File target = targetFile.getFile();
        return CacheFile.fromFile(new java.io.File(target.getParentFile(), target.getName() + ".tmp"));
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    /**
     * Thumbnails are small and always fetched whole.
     */
    public boolean isResumable() {
        return !thumbnail;
    }

    /**
     * The peer serving the file.
     */
    public void configure(String host, int port, String token) {
        this.host = host;
        this.port = port;
        this.token = token;
    }

    /**
     * The url of the file (or its thumbnail) on the peer.
     *
     * @param isT2 whether the HTTP channel is used; the stream channel asks for the same file
     */
    public String buildRequest(boolean isT2) {
        return buildRequest(isT2, null, 0);
    }

    /**
     * The url of one part of a split app: suffix names the part ("" the base apk); offset is
     * what was downloaded of the app before this part.
     */
    public String buildRequest(boolean isT2, String suffix, long offset) {
        MediaItem2 media = item.getMedia();
        Uri.Builder builder = new Uri.Builder()
                .scheme("http")
                .encodedAuthority(host + ":" + port)
                .path("/download")
                .appendQueryParameter("metadatatype", String.valueOf(item.getContentType()).toLowerCase())
                .appendQueryParameter("metadataid", media != null ? media.getId() : item.getId())
                .appendQueryParameter("filetype", thumbnail ? "thumbnail" : "raw")
                .appendQueryParameter("channel", isT2 ? "http" : "stream");
        if (token != null) {
            builder.appendQueryParameter("token", token);
        }
        // The name the peer's offer addressed this phone by: its share server serves a peer it offered to.
        AppConfig peer = PeerConfigLoader.load(item.getDeviceId());
        if (peer != null && peer.getProperty("peerid") != null) {
            builder.appendQueryParameter("peerid", peer.getProperty("peerid"));
        }
        if (suffix != null) {
            builder.appendQueryParameter("split", suffix);
            builder.appendQueryParameter("offset", String.valueOf(offset));
        }
        return builder.build().toString();
    }

    /**
     * Continues from offset: what the cache file holds past it is dropped.
     */
    public void seekTo(long offset) {
        CacheFile cache = getCacheFile();
        try {
            if (cache.exists() && cache.getLength() > offset) {
                cache.setLength(offset);
            }
        } catch (java.io.IOException e) {
            Logger.warn("Task.Download", "seek cache file failed: " + e.getMessage());
        }
        downloadedLength = Math.min(offset, cache.exists() ? cache.getLength() : 0);
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    /**
     * Shows the progress on the record.
     */
    public void refresh() {
        item.setProcessedBytes(downloadedLength);
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    /**
     * An app split into several apks: the base apk and one per extra suffix, downloaded into a
     * folder.
     */
    public static class DynamicDownloadTask extends DownloadTask2 {
        private final List<String> extraSuffixes;

        public DynamicDownloadTask(DownloadItem item, CacheFile targetDir, long totalLength, List<String> extraSuffixes) {
            super(item, targetDir, false, totalLength);
            this.extraSuffixes = extraSuffixes == null ? new ArrayList<String>() : new ArrayList<>(extraSuffixes);
        }

        public List<String> getExtraSuffixes() {
            return extraSuffixes;
        }
    }
}
