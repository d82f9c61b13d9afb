/*
 * Collects timestamps for one served request through its on* callbacks, called in order:
 * onRequest, onSendStart, onStreamStart, then onRead and onWrite as data moves, onProgress with
 * the running total, onFinish, and last onTransferred, which logs the summary. Reads and writes
 * share one running mark, so each call is charged the time since the previous mark.
 */
package app.share;

/**
 * Times one request of DownloadServlet: when it came, when sending and streaming began, how long
 * reads and writes took and how many bytes went out; the summary is logged when the transfer ends.
 */
public class TransferTracker {

    private final long requestTime = System.currentTimeMillis();
    private long sendStartTime;
    private long streamStartTime;
    private long finishTime;
    private long lastMark;
    private long readTime;
    private long writeTime;
    private int reads;
    private int writes;
    private long progressBytes;

    public void onRequest() {
        lastMark = System.currentTimeMillis();
    }

    public void onSendStart() {
        sendStartTime = System.currentTimeMillis();
        lastMark = sendStartTime;
    }

    public void onStreamStart() {
        streamStartTime = System.currentTimeMillis();
        lastMark = streamStartTime;
    }

    /**
     * Charges the time since the last mark (stream start, or the previous read or write) to
     * reading.
     */
    public void onRead() {
        long now = System.currentTimeMillis();
        readTime += now - lastMark;
        lastMark = now;
        reads++;
    }

    public void onWrite() {
        long now = System.currentTimeMillis();
        writeTime += now - lastMark;
        lastMark = now;
        writes++;
    }

    public void onProgress(long bytes) {
        progressBytes = bytes;
    }

    public void onFinish() {
        finishTime = System.currentTimeMillis();
    }

    public void onTransferred(long bytes) {
        long end = finishTime > 0 ? finishTime : System.currentTimeMillis();
        // Counts from stream start to finish, or to now when onFinish was not called; it is 0 when
        // streaming never began.
        long duration = streamStartTime > 0 ? end - streamStartTime : 0;
        // For example, 5,000,000 bytes over 2000 ms gives 2,500,000 B/s; with zero duration the
        // byte count itself is reported.
        long speed = duration > 0 ? bytes * 1000 / duration : bytes;
        Logger.info("TransferTracker", "transferred " + bytes + " bytes in " + duration + " ms (" + speed
                + " B/s), wait " + (sendStartTime - requestTime) + " ms, " + reads + " reads " + readTime
                + " ms, " + writes + " writes " + writeTime + " ms, last progress " + progressBytes);
    }
}
