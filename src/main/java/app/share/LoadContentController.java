/*
 * Queues content-load requests in its own TaskQueue. Set as the scheduler's executor, it hands
 * each request's callback to TaskRunner.
 */
package app.share;

import app.share.TaskRunner.TaskCallback;

public class LoadContentController extends SerialTaskScheduler implements
		TaskExecutor {

	private TaskQueue loader;

	public LoadContentController() {
		super("ContentPagers.LoadContent");
		setExecutor(this);

		loader = new TaskQueue();
		setTaskQueue(loader);
	}

	public void cancelAll() {
		super.cancelAll();
		// Also drops requests still waiting in the queue.
		loader.clear();
	}

	public void enqueueRequest(Task request) {
		loader.add(request);

		schedule();
	}

	@Override
	public void execute(Task request) {
		// Only LoadContentRequest objects may be queued; any other Task fails this cast.
		LoadContentRequest contentRequest = (LoadContentRequest) request;
		TaskRunner.execute(contentRequest.callback);
	}

	public class LoadContentRequest extends Task {
		public TaskCallback callback;

		public LoadContentRequest(TaskCallback callback) {
			this.callback = callback;
		}
	}

}
