package app.share;

/**
 * Base of the executors that run one download task: execute moves the task's bytes and reports
 * its progress to the listener, getProtocol tells which channel the task goes over.
 */
abstract class TaskScheduler {

    interface TaskListener {
        void onTaskProgress(Task task, long total, long completed);
    }

    abstract void execute(DownloadTask2 task, TaskListener listener) throws DownloadException;

    /**
     * A task whose last run moved nothing keeps the channel that run used (TCP the stream one);
     * any other goes over HTTP.
     */
    Protocol getProtocol(DownloadTask2 task) {
        if (task.getStatus() == DownloadTask2.TaskStatus.TCP) {
            return new StreamProtocol();
        }
        return new HttpProtocol();
    }
}
