package app.share;

import app.share.TaskRunner.TaskCallback;

/**
 * Queues load requests and hands each callback to TaskRunner, so handle returns before the load
 * finishes.
 */
public class LoadContentController extends RequestWorker implements
		RequestHandler {

	private RequestQueue loader;

	public LoadContentController() {
		super("ContentPagers.LoadContent");
		setHandler(this);

		loader = new RequestQueue();
		setQueue(loader);
	}

	public void cancelAll() {
		// Stops the worker before emptying the queue. Callbacks already handed over keep running.
		super.stop();
		loader.cancelAll();
	}

	public void enqueueRequest(LoadRequest request) {
		loader.enqueue(request);

		start();
	}

	@Override
	public void handle(LoadRequest request) {
		// Only LoadContentRequest may be enqueued. Any other type fails this cast.
		LoadContentRequest request2 = (LoadContentRequest) request;
		TaskRunner.execute(request2.callback);
	}

	public class LoadContentRequest extends LoadRequest {
		public TaskCallback callback;

		public LoadContentRequest(TaskCallback callback) {
			this.callback = callback;
		}
	}

}
