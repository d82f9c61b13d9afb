package app.share;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file from a peer over HTTP into a cache file, resuming from what the cache file
 * already holds (a Range request) when allowed, and reporting progress as it goes. Failures are
 * DownloadExceptions: 2 network, 5 not on the peer, 7 cache file not writable, 8 cancelled.
 */
public class Downloader {

    private static final String TAG = "Task.Downloader";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final int BUFFER_SIZE = 32 * 1024;
    /** Progress is reported at most this often (and at the end). */
    private static final long PROGRESS_INTERVAL_MS = 200L;

    /**
     * Hears one download. onStart tells the whole file's length and how much of it the cache
     * already held; onProgress the bytes in the cache file so far and the file's length.
     */
    public interface DownloadListener {
        void onStart(String name, long fileLength, long downloadedLength);

        void onProgress(String name, long downloadedLength, long fileLength);

        void onFinish(String name, boolean success);
    }

    /**
     * Timings of the last download, in milliseconds, and its speed in bytes per second.
     */
    public static class Stats {
        public long connectTime;
        public long responseTime;
        public long transferTime;
        public int retryCount;
        public long averageSpeed;
    }

    private final String url;
    private final CacheFile cacheFile;
    private final boolean keepPartial;
    private final Stats stats = new Stats();
    private volatile long downloadedLength;
    private volatile long fileLength = -1;
    private volatile boolean completed;

    /**
     * @param url         what to download
     * @param cacheFile   where the bytes go
     * @param keepPartial whether bytes already in the cache file are kept (and resumed from);
     *                    otherwise the cache file is emptied first
     */
    public Downloader(String url, CacheFile cacheFile, boolean keepPartial) {
        this.url = url;
        this.cacheFile = cacheFile;
        this.keepPartial = keepPartial;
        this.downloadedLength = keepPartial && cacheFile.exists() ? cacheFile.getLength() : 0;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public boolean isCompleted() {
        return completed;
    }

    public Stats getStats() {
        return stats;
    }

    /**
     * Downloads until the cache file holds the whole file. A cancelled task stops it with code 8.
     *
     * @param protocol  the channel the task was given (only logged: the bytes always come over
     *                  HTTP from the peer)
     * @param resumable whether a partial cache file may be continued
     */
    public void download(Object protocol, DownloadTask2 task, DownloadListener listener, boolean resumable)
            throws DownloadException {
        String name = cacheFile.getName();
        Logger.info(TAG, "download " + url + " via " + (protocol == null ? "?" : protocol.getClass().getSimpleName())
                + " into " + cacheFile.getPath());
        if (!keepPartial || !resumable) {
            downloadedLength = 0;
        }
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        RandomAccessFile out = null;
        boolean success = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            if (downloadedLength > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
            }
            connection.connect();
            stats.connectTime = System.currentTimeMillis() - start;
            int code = connection.getResponseCode();
            stats.responseTime = System.currentTimeMillis() - start;
            if (code == 416 && downloadedLength > 0) {
                // The cache already holds everything the peer has.
                fileLength = downloadedLength;
                completed = true;
                success = true;
                listener.onStart(name, fileLength, downloadedLength);
                listener.onProgress(name, downloadedLength, fileLength);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new DownloadException(code == HttpURLConnection.HTTP_NOT_FOUND ? 5 : 2, "http response " + code + " for " + url);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // The peer sends the whole file: start the cache file again.
                downloadedLength = 0;
            }
            long contentLength = connection.getContentLengthLong();
            fileLength = contentLength < 0 ? -1 : downloadedLength + contentLength;
            listener.onStart(name, fileLength, downloadedLength);

            java.io.File file = cacheFile.getFile();
            java.io.File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new DownloadException(12, "create cache dir failed: " + parent);
            }
            try {
                out = new RandomAccessFile(file, "rw");
                out.setLength(downloadedLength);
                out.seek(downloadedLength);
            } catch (IOException e) {
                throw new DownloadException(7, "open cache file failed: " + e.getMessage());
            }

            long transferStart = System.currentTimeMillis();
            long lastReport = 0;
            long startLength = downloadedLength;
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (task != null && task.isCancelled()) {
                    throw new DownloadException(8, "download cancelled");
                }
                try {
                    out.write(buffer, 0, read);
                } catch (IOException e) {
                    throw new DownloadException(7, "write cache file failed: " + e.getMessage());
                }
                downloadedLength += read;
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    listener.onProgress(name, downloadedLength, fileLength);
                }
            }
            stats.transferTime = System.currentTimeMillis() - transferStart;
            stats.averageSpeed = stats.transferTime > 0
                    ? (downloadedLength - startLength) * 1000 / stats.transferTime : downloadedLength - startLength;
            if (fileLength >= 0 && downloadedLength < fileLength) {
                throw new DownloadException(2, "connection closed at " + downloadedLength + " of " + fileLength);
            }
            if (fileLength < 0) {
                fileLength = downloadedLength;
            }
            listener.onProgress(name, downloadedLength, fileLength);
            completed = true;
            success = true;
        } catch (DownloadException e) {
            throw e;
        } catch (IOException e) {
            // Connection failures and timeouts: worth another try.
            throw new DownloadException(2, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            listener.onFinish(name, success);
        }
    }
}
