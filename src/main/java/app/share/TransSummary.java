package app.share;

import java.util.ArrayList;
import java.util.List;

/**
 * What a transfer page came to: the peers, whether everything has ended, how many records there
 * were and how many failed, the bytes moved and the time it took.
 */
public class TransSummary {

    public final List<String> peerIds;
    public final boolean finished;
    public final int totalCount;
    public final int failedCount;
    public final long transferredSize;
    public final long totalSize;
    public final long duration;

    public TransSummary(List<String> peerIds, boolean finished, int totalCount, int failedCount,
                        long transferredSize, long totalSize, long duration) {
        this.peerIds = peerIds != null ? new ArrayList<String>(peerIds) : new ArrayList<String>();
        this.finished = finished;
        this.totalCount = totalCount;
        this.failedCount = failedCount;
        this.transferredSize = transferredSize;
        this.totalSize = totalSize;
        this.duration = duration;
    }

    public boolean isAllSucceeded() {
        return finished && failedCount == 0;
    }

    /**
     * Bytes per second over the whole transfer.
     */
    public long getAverageSpeed() {
        return duration > 0 ? transferredSize * 1000 / duration : transferredSize;
    }
}
