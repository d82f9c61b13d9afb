/*
 * Wraps a DownloadItem as a transfer list entry keyed "R." plus the download's id. The progress
 * callbacks swap in the DownloadItem they are given, so every getter that reads task sees the
 * latest object. getStatus maps the download state, source and error to a display TaskState, and
 * getAggregateStatus folds the children's states into one. The static helpers read and write an
 * app item's "app_status" extra.
 */
package app.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TransferItem
        extends TransferTask implements ShareItem {
    private DownloadItem task;
    private SourceType source;
    /**
     * Byte count for the entry. The constructor seeds it, each progress callback sets it to
     * totalBytes, and a successful completion sets it to the completed bytes; a failed completion
     * leaves it unchanged.
     */
    private long progress2 = 0L;
    private List<TransferItem> pendingChildren = new ArrayList();
    private List<TransferItem> children = new ArrayList();
    
    public DownloadItem getTask() {
        return task;
    }
    
    public SourceType getSource() {
        return source;
    }
    
    public DownloadItem.Direction getDirection() {
        return task.getDirection();
    }
    
    public MediaType getPeer() {
        return task.getMediaType();
    }
    
    public String getName() {
        return task.getName();
    }
    
    @Override
    public String getLabel() {
        return task.getLabel();
    }
    
    public long getCompletedBytes() {
        return task.getCompletedBytes();
    }
    
    public long getProgress2() {
        return this.progress2;
    }
    
    public int getCount() {
        if (task.getKind() == DownloadItem.MessageKind.COLLECTION) {
            return ((DownloadItem.CollectionTask) task).getCount();
        }
        return 1;
    }
    
    public boolean isCollection() {
        return task.getKind() == DownloadItem.MessageKind.COLLECTION;
    }
    
    /**
     * Returns true for every state except WAITING and PROCESSING, so completed and failed tasks
     * also count as started.
     */
    public boolean isStarted() {
        DownloadItem.TaskState state = task.getState();
        if ((state == DownloadItem.TaskState.WAITING) || (state == DownloadItem.TaskState.PROCESSING)) {
            return false;
        }
        return true;
    }
    
    @Override
    public void onStarted(DownloadItem task) {
        super.onStarted(task);
    }
    
    @Override
    public void onProgressed(DownloadItem task, long bytes, long totalBytes) {
        super.onProgressed(task, bytes, totalBytes);
        this.task = task;
        this.progress2 = totalBytes;
    }
    
    @Override
    public void onCompleted(DownloadItem task, boolean isSuccess, DownloadException exception) {
        super.onCompleted(task, isSuccess, exception);
        this.task = task;
        if (isSuccess) {
            this.progress2 = getCompletedBytes();
        }
    }
    
    public TransferItem(DownloadItem task, SourceType source) {
        super(taskKey(task));
        this.task = task;
        this.source = source;
        // A completed task starts at its completed bytes; a task in any other state starts at its
        // processed bytes.
        if (task.getState() == DownloadItem.TaskState.COMPLETED) {
            this.progress2 = task.getCompletedBytes();
        } else {
            this.progress2 = task.getProcessedBytes();
        }
    }
    
    @Override
    public long getBytes() {
        return task.getSize();
    }
    
    /**
     * The peer the record is shared with.
     */
    public String getDeviceId() {
        return task.getDeviceId();
    }

    public DownloadItem getRecord() {
        return task;
    }

    /**
     * Replaces all flags at once, where addFlag adds to them.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * The account that sent the record, kept as the entry's timestamp (SessionViewBinder reads it
     * there); 0 when it is not known.
     */
    public long getSenderId() {
        return getTimestamp();
    }

    public void setSenderId(long senderId) {
        setTimestamp(senderId);
    }

    /**
     * Built from the download id alone, so id 42 gives "R.42", and a key can be computed from a
     * DownloadItem without creating an entry.
     */
    public static String taskKey(DownloadItem task) {
        return "R." + task.getId();
    }

    public TaskState getStatus() {
        DownloadItem.TaskState expressStatus = task.getState();

        if (expressStatus == DownloadItem.TaskState.COMPLETED) {
            return TaskState.FINISHED;
        }

        // Only states other than COMPLETED, WAITING and PROCESSING enter this branch; waiting and
        // processing tasks fall through to PROGRESSING.
        if ((expressStatus != DownloadItem.TaskState.WAITING) && (expressStatus != DownloadItem.TaskState.PROCESSING)) {

            DownloadException err = task.getError();
            // A cloud transfer always maps to RETRY, whatever the error.
            if (source == SourceType.CLOUD) {
                return TaskState.RETRY;
            }
            // For EXPRESS, error code 8 gives CANCELED. Any other code, or no error, gives RETRY
            // when sending and FAILED otherwise, so an EXPRESS receive that ended with no error is
            // FAILED.
            if (source == SourceType.EXPRESS) {
                if ((err == null) || (err.getCode() != 8)) {
                    if ((task.getDirection() == DownloadItem.Direction.SEND)) {
                        return TaskState.RETRY;
                    }

                    return TaskState.FAILED;
                }
                return TaskState.CANCELED;
            }

            if ((err == null) || (err.getCode() != 8)) {
                return TaskState.FAILED;
            }
            return TaskState.CANCELED;
        }

        return TaskState.PROGRESSING;
    }

    /**
     * The first child whose status is PROGRESSING, RETRY, CANCELED or FAILED decides the result,
     * so list order matters, not any ranking of states: children [FINISHED, FAILED, PROGRESSING]
     * give FAILED. No children, or only FINISHED ones, give FINISHED.
     */
    public TaskState getAggregateStatus() {
        TaskState aggregate = TaskState.FINISHED;
        for (TransferItem child : children) {
            TaskState childStatus = child.getStatus();

            if (childStatus.equals(TaskState.PROGRESSING)) {
                aggregate = TaskState.PROGRESSING;
                break;
            }

            if (childStatus.equals(TaskState.RETRY)) {
                aggregate = TaskState.RETRY;
                break;
            }

            if (childStatus.equals(TaskState.CANCELED)) {
                aggregate = TaskState.CANCELED;
                break;
            }

            if (childStatus.equals(TaskState.FAILED)) {
                aggregate = TaskState.FAILED;
                break;
            }
        }

        return aggregate;
    }
    
    public static int resolveAppStatus(Context context, AppItem app) {
        // A missing extra reads as 0, which never overrides the installation check.
        int storedStatus = app.getIntExtra("app_status", 0);
        int actualStatus = PackageUtils.getInstallStatus(context, app.getPackageName(), app.getVersionCode());
        // A stored status of 3 or 4 wins unless the package now reports 1.
        if ((storedStatus == 3) || (storedStatus == 4)) {
            if (actualStatus != PackageUtils.INSTALLED) {
                actualStatus = storedStatus;
            }
        }
        // Writing the result back makes it the stored status for the next call. Stored 4 with a
        // check that does not report INSTALLED returns and keeps 4, while a stored 2 is always
        // replaced by the check's result.
        app.putExtra("app_status", actualStatus);
        return actualStatus;
    }
    
    /** Stores the app status of this item's app. */
    public void setStatus(int status) {
        saveAppStatus(task.getMediaItem(), status);
    }

    /**
     * Writes the same "app_status" extra that resolveAppStatus reads and overwrites.
     */
    public static void saveAppStatus(MediaItem2 app, int status) {
        app.putExtra("app_status", status);
    }
}
