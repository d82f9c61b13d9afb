package app.share;

/**
 * Transfer row of an app that is installed once it has arrived. Succeeded means the app's file
 * came through completely.
 */
public class InstallItem extends TransferItem {

    public InstallItem(DownloadItem task, SourceType source) {
        super(task, source);
    }

    public boolean isSucceeded() {
        DownloadItem task = getTask();
        return task != null && task.getState() == DownloadItem.TaskState.COMPLETED;
    }
}
