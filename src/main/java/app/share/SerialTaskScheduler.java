package app.share;

/**
 * Runs the tasks of its queue one after another on a worker thread of its own, through its
 * executor. The worker starts on schedule() and ends when the queue is empty. With a callback set,
 * each task is prepared first (false skips it), a failed run is reported to onError (true runs the
 * task again after the delay the task was given) and a finished run to onComplete.
 */
public class SerialTaskScheduler {

    public interface Callback {
        boolean prepare(Task task);

        void onProgress(Task task, long count, long total);

        boolean onError(Task task, Exception ex);

        void onComplete(Task task, int resultCode);
    }

    private final String name;
    private TaskExecutor executor;
    private TaskQueue queue;
    private Callback callback;
    private Thread worker;
    private volatile Task current;

    public SerialTaskScheduler(String name) {
        this.name = name;
    }

    public void setExecutor(TaskExecutor executor) {
        this.executor = executor;
    }

    public void setTaskQueue(TaskQueue queue) {
        this.queue = queue;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts the worker when it is not running; a running worker takes the new tasks in turn.
     */
    public synchronized void schedule() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runTasks();
            }
        }, name);
        worker.start();
    }

    /**
     * Cancels the task being run; the tasks still waiting stay in the queue.
     */
    public void cancelAll() {
        Task task = current;
        if (task != null) {
            task.cancel();
        }
    }

    private void runTasks() {
        while (true) {
            Task task;
            synchronized (this) {
                task = queue == null ? null : queue.poll();
                current = task;
                if (task == null) {
                    worker = null;
                    return;
                }
            }
            try {
                runTask(task);
            } catch (Exception e) {
                // A failing callback must not stop the tasks behind this one.
                Logger.warn(name, "task failed: " + e);
            }
        }
    }

    private void runTask(Task task) throws InterruptedException {
        if (task.isCancelled()) {
            return;
        }
        if (callback != null && !callback.prepare(task)) {
            return;
        }
        while (true) {
            try {
                executor.execute(task);
            } catch (Exception e) {
                task.onFailed();
                if (callback != null && callback.onError(task, e) && !task.isCancelled()) {
                    long delay = task.takeDelay();
                    if (delay > 0) {
                        Thread.sleep(delay);
                    }
                    continue;
                }
                if (callback == null) {
                    Logger.warn(name, "task failed: " + e);
                }
                return;
            }
            if (callback != null) {
                callback.onComplete(task, 0);
            }
            return;
        }
    }
}
