/*
 * Groups several transfer items into one chat entry and derives the group's direction, source,
 * state and byte count from those items. Direction, source and bytes come from the first item,
 * while the state is folded over all items; sizes come from the attached chunk progress. A null or
 * empty item list yields fixed defaults instead of failing.
 */
package app.share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageGroup extends TransferTask {
    public List<TransferItem> messages;
    public MediaType category;
    public ChunkProgress progressInfo;

    public MessageGroup(String key) {
        super(key);
    }

    /**
     * Uses the first message as the representative; with no messages the group reports SEND.
     */
    public DownloadItem.Direction getDirection() {
        if (this.messages != null && !this.messages.isEmpty()) {
            return this.messages.get(0).getDirection();
        }
        return DownloadItem.Direction.SEND;
    }

    /**
     * Same first-message rule as getDirection; an empty group reports HISTORY.
     */
    public TransferTask.SourceType getSource() {
        if (this.messages != null && !this.messages.isEmpty()) {
            return this.messages.get(0).getSource();
        }
        return TransferTask.SourceType.HISTORY;
    }

    // Any running part wins; otherwise RETRY, CANCELED and FAILED take precedence in that order.
    public TransferTask.TaskState getState() {
        if (this.messages == null) {
            return TransferTask.TaskState.FINISHED;
        }
        // Items are bucketed by state name in one pass, and the pass stops at the first
        // PROGRESSING item. Example: FINISHED, FAILED, CANCELED gives CANCELED; FINISHED alone, an
        // empty list or a null list gives FINISHED.
        HashMap hashMap = new HashMap();
        for (TransferItem transferItem : this.messages) {
            TransferTask.TaskState state = transferItem.getStatus();
            if (state.equals(TransferTask.TaskState.PROGRESSING)) {
                return TransferTask.TaskState.PROGRESSING;
            }
            List sameState = (List) hashMap.get(state.name());
            if (sameState == null) {
                sameState = new ArrayList();
                hashMap.put(state.name(), sameState);
            }
            sameState.add(state);
        }
        List retries = (List) hashMap.get(TransferTask.TaskState.RETRY.name());
        if (retries != null && !retries.isEmpty()) {
            return TransferTask.TaskState.RETRY;
        }
        List canceled = (List) hashMap.get(TransferTask.TaskState.CANCELED.name());
        if (canceled != null && !canceled.isEmpty()) {
            return TransferTask.TaskState.CANCELED;
        }
        List failed = (List) hashMap.get(TransferTask.TaskState.FAILED.name());
        if (failed != null && !failed.isEmpty()) {
            return TransferTask.TaskState.FAILED;
        }
        return TransferTask.TaskState.FINISHED;
    }

    /**
     * Without chunk progress both this and getCompletedSize return 1, so a completed/total ratio
     * reads 1/1 rather than dividing by zero.
     */
    @Override
    public long getTotalSize() {
        ChunkProgress chunkProgress = this.progressInfo;
        if (chunkProgress == null) {
            return 1L;
        }
        return chunkProgress.getTotal();
    }

    public long getCompletedSize() {
        ChunkProgress chunkProgress = this.progressInfo;
        if (chunkProgress == null) {
            return 1L;
        }
        return chunkProgress.getCompleted();
    }

    /**
     * An empty or null list yields a fresh list, so additions to that result never reach the
     * group; a non-empty list is returned as the live field.
     */
    public List<TransferItem> getMessages() {
        List<TransferItem> list = this.messages;
        return (list == null || list.isEmpty()) ? new ArrayList() : this.messages;
    }

    public boolean isEmpty() {
        List<TransferItem> list = this.messages;
        return list == null || list.isEmpty();
    }

    /**
     * Bytes of the first message only, not a sum over the group; 0 when the group is empty.
     */
    @Override
    public long getBytes() {
        List<TransferItem> list = this.messages;
        if (list == null || list.isEmpty()) {
            return 0L;
        }
        return this.messages.get(0).getBytes();
    }
}
