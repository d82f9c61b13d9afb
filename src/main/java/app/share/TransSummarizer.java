/*
 * Keeps one Entry per record in a map and sums the entries for the page totals. Callers feed it
 * with addRecord when a record appears, updateProgress while bytes move and onResult when a record
 * ends. summarize packs the sums and the run's duration into a TransSummary. Every method
 * synchronizes on the instance, so these calls may come from different threads.
 */
package app.share;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds up a transfer page's records: the bytes of every record, the bytes moved so far and how
 * the run stands. start opens a run (once), finish closes it.
 */
public class TransSummarizer {

    public enum State {
        IDLE, RUNNING, FINISHED
    }

    /** Total and moved bytes of one record, keyed by record id and device. */
    private static final class Entry {
        long total;
        long progress;
        boolean done;
    }

    private final Map<String, Entry> entries = new HashMap<String, Entry>();
    private State state = State.IDLE;
    private long startTime;
    private long endTime;

    private static String key(DownloadItem record) {
        // Keying on both id and device keeps the same record id from two peers apart, for example
        // "7@phoneA" and "7@phoneB".
        return record.getId() + "@" + record.getDeviceId();
    }

    public synchronized void start() {
        if (state == State.RUNNING) {
            return;
        }
        // Restarting a finished run clears the old entries, while starting from IDLE keeps records
        // added before start.
        if (state == State.FINISHED) {
            entries.clear();
        }
        state = State.RUNNING;
        startTime = System.currentTimeMillis();
        endTime = 0;
    }

    public synchronized void finish() {
        if (state != State.RUNNING) {
            return;
        }
        state = State.FINISHED;
        endTime = System.currentTimeMillis();
    }

    public synchronized void addRecord(DownloadItem record) {
        Entry entry = entries.get(key(record));
        if (entry == null) {
            entry = new Entry();
            entries.put(key(record), entry);
        }
        // The largest size seen wins, and a completed record counts as fully moved.
        entry.total = Math.max(entry.total, record.getSize());
        if (record.getState() == DownloadItem.TaskState.COMPLETED) {
            entry.progress = entry.total;
            entry.done = true;
        }
    }

    public synchronized void updateProgress(DownloadItem record, long total, long progress) {
        Entry entry = entries.get(key(record));
        if (entry == null) {
            entry = new Entry();
            entries.put(key(record), entry);
        }
        if (total > 0) {
            entry.total = total;
        }
        // Progress is clamped to a known total: total 100 with progress 150 gives 100. While the
        // total is still 0, the progress is kept as given.
        entry.progress = Math.min(progress, entry.total > 0 ? entry.total : progress);
    }

    public synchronized void onResult(DownloadItem record, boolean isSuccess, DownloadException e) {
        Entry entry = entries.get(key(record));
        // A record that was never added or updated is ignored here.
        if (entry == null) {
            return;
        }
        entry.done = true;
        // A failed record keeps what it moved, which the throttled progress may not have shown.
        entry.progress = isSuccess ? entry.total : Math.min(record.getProcessedBytes(), entry.total);
    }

    public synchronized long getTransferredSize() {
        long sum = 0;
        for (Entry entry : entries.values()) {
            sum += entry.progress;
        }
        return sum;
    }

    public synchronized long getTotalSize() {
        long sum = 0;
        for (Entry entry : entries.values()) {
            sum += entry.total;
        }
        return sum;
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized TransSummary summarize(List<String> peerIds, boolean finished, int total, int failed) {
        long end = endTime > 0 ? endTime : System.currentTimeMillis();
        // While the run is going, duration runs to now; before start it is 0. Example: a start at
        // 1000 ms and a finish at 4000 ms give 3000.
        long duration = startTime > 0 ? end - startTime : 0;
        return new TransSummary(peerIds, finished, total, failed, getTransferredSize(), getTotalSize(), duration);
    }
}
