package app.share;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress of a transfer split into chunks (or into the files of a collection). Each chunk keeps
 * the bytes moved so far; the transferred count is a base (bytes done before this run) plus the
 * sum of the chunks. Thread safe: sub tasks report from their own threads.
 */
public class ChunkProgress {
    private final long total;
    private long base;
    private final Map<Integer, Long> chunks = new HashMap<>();

    /**
     * @param total     size of the whole transfer
     * @param completed bytes already transferred before any chunk reports
     */
    public ChunkProgress(long total, long completed) {
        this.total = total;
        this.base = completed;
    }

    /**
     * @param total     size of the whole transfer
     * @param completed bytes already transferred, one entry per chunk
     */
    public ChunkProgress(long total, long[] completed) {
        this.total = total;
        if (completed != null) {
            for (int i = 0; i < completed.length; i++) {
                chunks.put(i, completed[i]);
            }
        }
    }

    public synchronized void setChunkProgress(int chunk, long bytes) {
        chunks.put(chunk, bytes);
    }

    public void record(int chunk, long bytes) {
        setChunkProgress(chunk, bytes);
    }

    /**
     * Forgets all progress, the base included.
     */
    public synchronized void clear() {
        base = 0;
        chunks.clear();
    }

    public synchronized long getTransferred() {
        long sum = base;
        for (Long bytes : chunks.values()) {
            sum += bytes;
        }
        return sum;
    }

    public long getCompleted() {
        return getTransferred();
    }

    public long getTotal() {
        return total;
    }
}
