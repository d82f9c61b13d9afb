/*
 * Runs content-loading callbacks one at a time through its own queue. submit enqueues a request
 * and triggers scheduling, execute runs the request's callback, and reset cancels pending work and
 * empties the queue.
 */
package app.share;

public class LoadContentTask extends SerialTaskScheduler implements TaskExecutor {

    public class LoadContentRequest extends Task {
        public TaskRunner.TaskCallback content;

        public LoadContentRequest(TaskRunner.TaskCallback callback) {
            this.content = callback;
        }
    }

    private TaskQueue loader = new TaskQueue();

    public LoadContentTask() {
        super("ContentPagers.LoadContent");
        setExecutor( this);
        setTaskQueue( loader);
    }

    public void reset() {
        super.cancelAll();
        loader.clear();
    }

    public void submit(Task req) {
        loader.add(req);
        schedule();
    }

    @Override
    public void execute(Task req) {
        // Works only for LoadContentRequest; other Task types fail this cast.
        TaskRunner.exec(((LoadContentRequest) req).content);
    }
}
