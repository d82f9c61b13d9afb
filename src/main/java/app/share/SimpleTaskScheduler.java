/*
 * Runs transfer tasks with at most maxConcurrent counted as running. Added tasks are marked
 * waiting and kept in insertion order, and startPendingTasks starts waiting ones until the limit
 * is reached. startTask takes a stopped task out and frees its slot. pauseTask and cancelTask only
 * lower or raise the count, which lets a sleeping task give up its slot and take it back.
 */
package app.share;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Task Scheduler
 */
public final class SimpleTaskScheduler implements TaskPool {

	private static String TAG = "fts.Scheduler";

	/**
	 * 执行队列
	 */
	private LinkedHashMap<Object, TransferTask3> tasks = new LinkedHashMap<Object, TransferTask3>();
	private int maxConcurrent = 0;
	/**
	 * Number of slots in use; it is changed only while holding this object's lock.
	 */
	private int runningCount = 0;

	public SimpleTaskScheduler(int maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
	}

	@Override
	public boolean isActive() {
		return runningCount < maxConcurrent;
	}

	@Override
	public void addTask(TransferTask3 task) {
		Preconditions.checkNotNull(task);
		synchronized (this) {
			// Cancelled tasks are not queued; re-adding a task with the same key replaces the
			// earlier entry.
			if (task.isCancelled()) {
				return;
			}
			task.markWaiting();

			if (Logger.debugEnabled)
				Logger.debug(TAG, "task added: " + task.toString());

			tasks.put(task.getTaskKey(), task);
		}
		startPendingTasks();
	}

	@Override
	public void addTasks(Collection<TransferTask3> collection) {
		Preconditions.checkNotNull(collection);
		if (Logger.debugEnabled)
			Logger.debug(TAG, "batch add tasks: " + collection.size());
		boolean hasAccepted = false;
		synchronized (this) {
			for (TransferTask3 task : collection) {
				if (task.isCancelled()) {
					continue;
				}
				task.markWaiting();
				hasAccepted = true;

				if (Logger.debugEnabled)
					Logger.debug(TAG, "task added: " + task.toString());
				tasks.put(task.getTaskKey(), task);
			}
		}
		// The queue is scanned only when at least one task was accepted.
		if (hasAccepted) {
			startPendingTasks();
		}
	}

	@Override
	public void removeTask(TransferTask3 task) {
		synchronized (this) {
			if (Logger.debugEnabled)
				Logger.debug(TAG, "stopping task: " + task.toString());

			task.stop();
		}
	}

	@Override
	public void removeTasks(Collection<TransferTask3> tasks) {
		Logger.debug(TAG, "batch stop tasks: " + tasks.size());
		synchronized (this) {
			for (TransferTask3 task : tasks) {
				if (Logger.debugEnabled)
					Logger.debug(TAG, "stopping task: " + task.toString());

				task.stop();
			}
		}
	}

	@Override
	public void startTask(TransferTask3 task) {
		Preconditions.checkNotNull(task);
		Preconditions.checkState(task.isStopped());
		Object removed = null;
		synchronized (this) {
			if (Logger.debugEnabled)
				Logger.debug(TAG, "task stopped: " + task.toString());

			// Only a task still in the queue gives back a slot, so a second call for the same task
			// leaves the count alone.
			removed = tasks.remove(task.getTaskKey());
			if (removed != null) {
				--runningCount;
			}
		}
		if (removed != null) {
			startPendingTasks();
		}
	}

	@Override
	public void pauseTask(TransferTask3 task) {
		synchronized (this) {
			--runningCount;
		}
		startPendingTasks();
	}

	@Override
	public void cancelTask(TransferTask3 task) {
		synchronized (this) {
			++runningCount;
		}
	}

	private void startPendingTasks() {
		// Quick check before taking the lock. For example, with max 3 and 1 running, the loop
		// below starts at most two waiting tasks in insertion order, counting only those whose
		// start() returns true.
		if (runningCount >= maxConcurrent) {
			return;
		}
		synchronized (this) {
			int prevRunningCount = runningCount;
			for (TransferTask3 task : tasks.values()) {
				if (task.isWaiting()) {
					if (task.start()) {
						if (task instanceof CallbackTask) {
							((CallbackTask) task).onAllChunksDone();
						}
						++runningCount;
						if (runningCount >= maxConcurrent) {
							break;
						}
					}
				}
			}
			if (Logger.debugEnabled)
				Logger.debug(TAG, (runningCount - prevRunningCount)
						+ " new tasks started" + ": " + " (old = "
						+ prevRunningCount + " / max = " + maxConcurrent
						+ "), total = " + tasks.size());
		}
	}
}
