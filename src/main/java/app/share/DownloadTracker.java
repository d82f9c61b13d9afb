package app.share;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves the local server the files kept ready for a peer (an app prepared for one peer, say),
 * and reports how sending them went. A kept file lies under the app's cache folder as
 * download_tracker/PEER/TYPE/ID.
 */
public final class DownloadTracker {

    private static DownloadTracker instance;

    public static synchronized DownloadTracker getInstance() {
        if (instance == null) {
            instance = new DownloadTracker();
        }
        return instance;
    }

    private DownloadTracker() {
    }

    /**
     * The files kept for peers.
     */
    public static final class Cache {

        private Cache() {
        }

        /**
         * One kept file opened for sending; the reader closes the stream.
         */
        public static final class CachedFile {
            public final String id;
            public final InputStream stream;
            public final long length;

            CachedFile(String id, InputStream stream, long length) {
                this.id = id;
                this.stream = stream;
                this.length = length;
            }
        }
    }

    private static File cacheFile(String peerId, MediaType type, String itemId) {
        Context context = AppContext.get();
        File root = new File(context.getCacheDir(), "download_tracker");
        return new File(new File(new File(root, peerId), String.valueOf(type).toLowerCase()), itemId);
    }

    /**
     * The file kept for the peer, opened; null when none is kept.
     */
    public Cache.CachedFile getCachedFile(String peerId, MediaType type, String itemId) {
        if (peerId == null || itemId == null) {
            return null;
        }
        File file = cacheFile(peerId, type, itemId);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new Cache.CachedFile(peerId + "/" + itemId, new FileInputStream(file), file.length());
        } catch (IOException e) {
            Logger.warn("DownloadTracker", "open cached file failed: " + file + ", " + e);
            return null;
        }
    }

    public void reportEvent(String id, AppItem app, TransferStats.Event.Stage stage, Map<String, Object> extra) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", id);
        params.put("stage", stage.name());
        params.put("package", app.getPackageName());
        params.put("version", String.valueOf(app.getVersionCode()));
        if (extra != null) {
            for (Map.Entry<String, Object> entry : extra.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        StatsReporter.reportEvent(AppContext.get(), "TransferTrackerEvent", params);
    }
}
