package app.share;

/**
 * Hears what ControlDownloader's download tasks do: a task's state changed, a file or a whole
 * collection arrived, and in which direction the transfer went.
 */
public interface StatusListener {

    /**
     * A task's state changed; the texts are those the task shows.
     */
    void update(String title, String subtitle, String taskId, String extra);

    /**
     * A single file of the task arrived.
     */
    void update(String taskId, String title, MediaType type, long size);

    /**
     * A collection task ended, with its total duration, size and file count.
     */
    void update(String taskId, long duration, long size, boolean success, int count);

    /**
     * The direction of the finished transfer and the date of what arrived.
     */
    void setDirection(DownloadItem.Direction direction, long date);

    void setDirection(DownloadItem.Direction direction);
}
