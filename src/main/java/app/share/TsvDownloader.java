/*
 * Fetches each segment of the spec with its own resumable Downloader into a part file, then
 * concatenates the parts into the cache file and deletes them. The constructor makes sure the
 * cache directory and file exist, and it sums the lengths of kept parts into downloadedLength, so
 * progress starts where an earlier run stopped. During download, each segment's progress is offset
 * by the bytes of the earlier parts. It is reported to the outer listener under the cache file's
 * name with a total of -1; only the final report carries the real size.
 */
package app.share;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a TS-segmented video: each segment of the SegmentSpec is fetched from the peer into a
 * part file beside the cache file (a part already there is resumed), and once all are there they
 * are joined into the cache file in order.
 */
public class TsvDownloader extends Downloader {

    private static final String TAG = "Task.Downloader.Tsv";

    private final String request;
    private final CacheFile cacheFile;
    private final SegmentSpec spec;
    private final Stats stats = new Stats();
    private volatile long downloadedLength;
    private volatile boolean completed;

    public TsvDownloader(String request, CacheFile cacheFile, boolean keepPartial, SegmentSpec spec) throws IOException {
        super(request, cacheFile, keepPartial);
        this.request = request;
        this.cacheFile = cacheFile;
        this.spec = spec;
        java.io.File parent = cacheFile.getFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("create cache dir failed: " + parent);
        }
        if (!cacheFile.exists() && !cacheFile.createNewFile()) {
            throw new IOException("create cache file failed: " + cacheFile.getPath());
        }
        // With keepPartial false every part is deleted and counting starts at zero; otherwise
        // existing parts count as already downloaded.
        long length = 0;
        for (int i = 0; i < spec.getCount(); i++) {
            CacheFile part = partFile(i);
            if (!keepPartial) {
                part.delete();
            } else if (part.exists()) {
                length += part.getLength();
            }
        }
        this.downloadedLength = length;
    }

    /**
     * Part i of cache file x is x.ts0, x.ts1 and so on; the constructor, download and join all
     * depend on this naming.
     */
    private CacheFile partFile(int index) {
        return CacheFile.fromPath(cacheFile.getPath() + ".ts" + index);
    }

    /**
     * The request with the remote path of the segment in place of the item's id.
     */
    private String segmentUrl(int index) {
        // Query parameters are re-added in order, and metadataid gets the segment's path. A name
        // repeated in the request keeps only its first value, because getQueryParameterNames
        // yields each name once and getQueryParameter returns the first.
        Uri uri = Uri.parse(request);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if ("metadataid".equals(name)) {
                builder.appendQueryParameter(name, spec.getSegmentPath(index));
            } else {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        return builder.build().toString();
    }

    @Override
    public long getDownloadedLength() {
        return downloadedLength;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public Stats getStats() {
        return stats;
    }

    @Override
    public void download(Object protocol, DownloadTask2 task, final DownloadListener listener, boolean resumable)
            throws DownloadException {
        final String name = cacheFile.getName();
        long start = System.currentTimeMillis();
        boolean success = false;
        try {
            long done = 0;
            for (int i = 0; i < spec.getCount(); i++) {
                CacheFile part = partFile(i);
                // Without resume each part is fetched from scratch, even one the constructor kept.
                if (!resumable) {
                    part.delete();
                }
                // Holds the bytes of all earlier parts so this segment's callbacks can offset
                // their counts. For example, with parts of 400 and 300 bytes done, 50 bytes into
                // the third reports 750.
                final long before = done;
                Downloader segment = new Downloader(segmentUrl(i), part, resumable);
                segment.download(protocol, task, new DownloadListener() {
                    @Override
                    public void onStart(String segmentName, long fileLength, long segmentDownloaded) {
                        // Forwarded only while no earlier part holds any bytes, which is true for
                        // the first segment.
                        if (before == 0) {
                            listener.onStart(name, -1, segmentDownloaded);
                        }
                    }

                    @Override
                    public void onProgress(String segmentName, long segmentDownloaded, long fileLength) {
                        downloadedLength = before + segmentDownloaded;
                        listener.onProgress(name, downloadedLength, -1);
                    }

                    // A segment's finish is not forwarded; the outer finish comes once, from the
                    // finally block below.
                    @Override
                    public void onFinish(String segmentName, boolean segmentSuccess) {
                    }
                }, resumable);
                // Connect and response times come from the first segment only, while retries add
                // up over all segments.
                if (i == 0) {
                    stats.connectTime = segment.getStats().connectTime;
                    stats.responseTime = segment.getStats().responseTime;
                }
                stats.retryCount += segment.getStats().retryCount;
                // The part's length on disk, not the last reported progress, is what counts toward
                // the total.
                done += part.getLength();
                downloadedLength = done;
            }
            // Reached only after every segment returned; if a segment throws, the loop stops and
            // the parts stay on disk.
            join();
            stats.transferTime = System.currentTimeMillis() - start;
            // For example, 3,000,000 bytes in 1500 ms gives 2,000,000 B/s; under one millisecond
            // the byte count is used.
            stats.averageSpeed = stats.transferTime > 0 ? done * 1000 / stats.transferTime : done;
            listener.onProgress(name, done, done);
            completed = true;
            success = true;
        } finally {
            // Reports the outcome once, whether the download succeeded or a segment or the join
            // threw.
            listener.onFinish(name, success);
        }
    }

    /**
     * Writes the parts into the cache file in order and deletes them.
     */
    private void join() throws DownloadException {
        OutputStream out = null;
        try {
            // Truncated first, so a repeated join does not leave bytes of an earlier result
            // behind.
            cacheFile.setLength(0);
            out = cacheFile.openOutputStream();
            byte[] buffer = new byte[32 * 1024];
            for (int i = 0; i < spec.getCount(); i++) {
                InputStream in = partFile(i).openInputStream();
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    StringUtils.closeQuietly(in);
                }
            }
        } catch (IOException e) {
            // Any read or write error ends the join here, before the deletion loop, so the parts
            // are kept.
            throw new DownloadException(7, "join segments failed: " + e.getMessage());
        } finally {
            StringUtils.closeQuietly(out);
        }
        // Parts are deleted only after every one was copied and the output closed.
        for (int i = 0; i < spec.getCount(); i++) {
            partFile(i).delete();
        }
        Logger.info(TAG, "joined " + spec.getCount() + " segment(s) into " + cacheFile.getPath());
    }
}
