/*
 * Base for tasks that run a set of sub-tasks in a pool. init sizes the pool through poolSize and
 * lets the subclass build sub-tasks wired to listener3. listener3 forwards each sub-task's state
 * and progress to bound observers and sums the progress. When a sub-task ends, it frees that
 * sub-task's slot and, once all sub-tasks are stopped or idle, stops this task with an outcome.
 * When a pool starts this task, onAllChunksDone queues every sub-task.
 */
package app.share;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import app.share.Callbacks.Callback;

/**
 * @see ChunkedFileDownloadTask
 */
public abstract class DefaultCollectionTask extends CallbackTask {
	private static String TAG = "fts.DefaultCollectionTransTaskImpl";
	protected LinkedHashMap<Integer, TransferTask3> subTasks = new LinkedHashMap<Integer, TransferTask3>();
	private TaskPool scheduler;// 任务调度器
	protected ChunkProgress progressTracker;
	private final List<ProgressListener2> observers = new LinkedList<ProgressListener2>();
	private final Callback listener3 = new Callback() {

		@Override
		public void onPause(Object taskKey) {
			notifyObservers(taskKey, 0);
		}

		@Override
		public void onStart(Object taskKey) {
			notifyObservers(taskKey, 0);
		}

		@Override
		public void onProgress(Object taskKey, long downloadedBytes) {
			notifyObservers(taskKey, 1);

			int taskIndex = (Integer) taskKey;
			progressTracker.setChunkProgress(taskIndex, downloadedBytes);
			reportProgress(progressTracker.getTransferred());
		}

		// Treated as a sub-task ending: release its pool slot and count a completed file at full
		// size. Once all sub-tasks are stopped or idle, pick the outcome: 3 when all pass
		// allCancelled, 4 with error 1 when any failed, and 5 otherwise.
		@Override
		public void onResume(Object taskKey) {
			notifyObservers(taskKey, 0);
			TransferTask3 task = subTasks.get(taskKey);
			scheduler.startTask(task);
			// A file ending with reason 3 (completed) is reported at its full size.
			if (task.getState().reason == 3) {
				long doneBytes = subTasks.get(taskKey).getTotalBytes();
				onProgress(taskKey, doneBytes);
			}

			boolean allTasksStoppedOrIdle = allStoppedOrIdle(subTasks.values());
			if (allTasksStoppedOrIdle) {

				boolean allTasksIdle = allCancelled(subTasks.values());
				if (allTasksIdle) {
					stopAndNotify(3, 0);

				} else if (anyFailed(subTasks.values())) {
					stopAndNotify(4, 1);

				} else {
					stopAndNotify(5, 0);
				}

			} else if (Logger.debugEnabled) {

				String stillRunning = "";
				for (TransferTask3 t : subTasks.values()) {
					if (!t.isStopped()) {
						stillRunning += " " + t.toString();
					}
				}
				Logger.debug(TAG, "subtask still running: " + DefaultCollectionTask.this.toString() + " subtasks: " + stillRunning);
			}
		}

		@Override
		public void onSuccess(Object taskKey) {
			Logger.debug(TAG, "Auto start/stop: reportTaskSlept");
			TransferTask3 task = subTasks.get(taskKey);
			// Sleep frees the file's slot; onFailure (resume requested) takes one back through cancelTask.
			scheduler.pauseTask(task);
		}

		@Override
		public void onFailure(Object taskKey) {
			Logger.debug(TAG, "Auto start/stop: reportTaskAwoke");
			TransferTask3 task = subTasks.get(taskKey);
			scheduler.cancelTask(task);
		}

		private final void notifyObservers(Object key, int type/* 0 for reportState; 1 for reportProgress */) {
			int index = (Integer) key;
			TransferTask3 task = subTasks.get(key);
			List<ProgressListener2> snapshot;
			// Observers are copied under the lock and called outside it, so bind can run during a
			// notification.
			synchronized (observers) {
				snapshot = new LinkedList<ProgressListener2>(observers);
			}
			for (ProgressListener2 observer : snapshot) {
				observer.onProgress(index, task.getState(), type);
			}
		}
	};

	@Override
	public void init(Object taskKey, String taskName, TransferTask2 params, Callback callback) {
		super.init(taskKey, taskName, params, callback);
		this.scheduler = TaskFactoryHolder.getFactory().getPool(poolSize());
		startSubTasks(listener3);
	}

	@Override
	public int onStarting() {
		super.onStarting();
		return 0;
	}

	@Override
	public boolean onStopping() {
		super.onStopping();
		// Returns true only when there are no sub-tasks; otherwise it stops them through the pool
		// and returns false.
		if (subTasks.isEmpty()) {
			return true;
		}
		scheduler.removeTasks(subTasks.values());
		return false;
	}

	@Override
	public void onAllChunksDone() {
		if (isStopping()) {
			return;
		}
		// If the task started with nothing left to do, finish at once with 3; otherwise queue all
		// sub-tasks in this task's pool.
		if (!isCancelled() && allCancelled(subTasks.values())) {
			stopAndNotify(3, 0);
			return;
		}
		scheduler.addTasks(subTasks.values());
	}

	@Override
	public void onChunkCompleted(int jobId) {
		if (isStopping()){
			return;
		}
		TransferTask3 task = subTasks.get(jobId);
		scheduler.addTask(task);
	}

	@Override
	public void onChunkFailed(int jobId) {
		TransferTask3 task = subTasks.get(jobId);
		scheduler.removeTask(task);
	}

	@Override
	public void bind(ProgressListener2 progressListener) {
		synchronized (observers) {
			observers.add(progressListener);
		}
	}

	protected abstract int poolSize();

	protected abstract void startSubTasks(Callback listener);

	@Override
	public String toString() {
		int taskCount = subTasks != null? subTasks.size() : 0;
		return super.toString() + "{ tasks = " + taskCount + " }"; 
	}
}
