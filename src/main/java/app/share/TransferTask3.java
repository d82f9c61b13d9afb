package app.share;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Base of a transfer task whose state moves from idle through waiting, starting, running and
 * stopping to stopped. The codes are listed beside the state field. Listener callbacks are made
 * outside the monitor.
 */
abstract public class TransferTask3 {
	private Object taskKey;
	private String name;
	private Object detail;

	// state.state: 0 idle, 1 waiting, 2 starting, 3 running, 4 stopping, 5 stopped
	// state.reason: 0 success, 3 cancelled, 4 failed, 5 stopped on request
	private AttachState state = new AttachState();
	private Future<?> future;

	private Callbacks.Callback listener;
	private int stopReason;
	private int stopCode;

	final public Object getTaskKey() {
		return taskKey;
	}
	final public String getName() {
		return name;
	}

	final public long getTotalBytes() {
		return state.total;
	}
	final public Object getDetail() {
		return detail;
	}

	final public AttachState getState() {
		return state;
	}

	final public int getResultCode() {
		return state.reason;
	}
	final public int getResultDetail() {
		return state.error;
	}

	final public boolean isIdle() {
		return state.state == 0;
	}
	final public boolean isWaiting() {
		return state.state == 1;
	}
	final public boolean isStarting() {
		return state.state == 2;
	}
	final public boolean isRunning() {
		return state.state == 3;
	}
	final public boolean isStopping() {
		return state.state == 4;
	}
	final public boolean isStopped() {
		return state.state == 5;
	}

	/**
	 * Cancelled and failed also require state 5. Checking the reason alone is not enough, because
	 * restoreState copies the reason onto a task that may still be idle.
	 */
	final public boolean isCancelled() {
		return state.state == 5 && state.reason == 3;
	}
	final public boolean isFailed() {
		return state.state == 5 && state.reason == 4;
	}

	/**
	 * Initialize a task for start, the state is idle.
	 */
	public void init(Object key, String name, TransferTask2 task, Callbacks.Callback result) {
		this.taskKey = key;
		this.name = name;
		this.detail = task;
		this.listener = result;

		this.state.state = 0;
		// The task is dereferenced here, so it must not be null.
		this.state.total = task.bytesTotal;

		if (Logger.debugEnabled) Logger.debug("fts.TransTask", "task inited: name = " +
				name + ", detail = { " + task.toString() + " }");
	}

	/**
	 * Restore progress from another task. A zero progress is ignored.
	 */
	final protected void restoreProgress(long progress) {
		// A fresh source reporting zero leaves the current transferred value as it is.
		if (progress == 0) return;

		this.state.transferred = progress;

		if (Logger.debugEnabled) Logger.debug("fts.TransTask", "task progress restored: " + this.toString());
	}

	/**
	 * Restore status from another task.
	 */
	final public void restoreState(AttachState state) {
		// a restored task that had left idle counts as stopped
		if (state.state != 0)
			this.state.state = 5;
		// The reason, error, progress and total are copied even when the source was idle and the
		// state was kept.
		this.state.reason = state.reason;
		this.state.error = state.error;
		this.state.transferred = state.transferred;
		this.state.total = state.total;

		if (Logger.debugEnabled) Logger.debug("fts.TransTask", "task status restored: " + this.toString());
	}

	/**
	 * Start the task. A stopping task or one stopped as cancelled is not
	 * started; a starting or running task is left as it is. Otherwise
	 * {@link #onStarting()} is called in a pool thread.
	 * 
	 * @return true if the task was started or is already starting or running.
	 */
	final public boolean start() {
		// The checks and the move to state 2 share one lock, so concurrent start() calls submit
		// only one job.
		synchronized (this) {
			if (isStopping())
				return false;

			if (isStarting() || isRunning())
				return true;

			// A task stopped as failed or on request may be started again; a cancelled one may
			// not.
			if (isStopped()) {
				if (getResultCode() == 3)
					return false;
			}
			state.state = 2;

			if (Logger.debugEnabled) Logger.debug("fts.TransTask", "starting task: " + this.toString());
			// The future is kept so that stopWithReason can cancel the job with interruption.
			future = ThreadPools.getPrimaryPool().submit(new Runnable() {
				@Override
				public void run() {
					doStart();
				}
			});
			return true;
		}

	}

	final private void doStart() {
		// The state may already be 4 if stop() ran between the submit and this point.
		Preconditions.check(isStarting() || isStopping());

		// a throwing onStarting() leaves this failure code
		int start = 5;
		try {
			start = onStarting();
		} catch (Exception e) {
		}

		if (start == 0) {
			boolean fail = false;
			synchronized (this) {
				// the task may be stopped before the onStarting is called, so we
				// need to check here
				if (isStopping() || isStopped()) {
					fail = true;
				} else {
					state.state = 3;
					state.reason = 0;
					state.error = 0;
				}
			}
			if (!fail) {
				if (Logger.debugEnabled) Logger.debug("fts.TransTask", "task started: " + this.toString());

				// This runs outside the monitor, after the move to running.
				listener.onPause(taskKey);
			}
		} else {
			synchronized (this) {
				state.state = 5;
				// Code 3 becomes cancelled with error 0. Any other code, including the 5 left by
				// an exception, becomes failed and keeps the code as the error.
				if (start == 3) {
					state.reason = 3;
					state.error = 0;
				} else {
					state.reason = 4;
					state.error = start;
				}
			}
			// onStopped() runs before the listener is told.
			onStopped();

			if (Logger.debugEnabled) Logger.debug("fts.TransTask", "task stopped during start: " + this.toString());

			listener.onResume(taskKey);
		}
	}

	final public void stop() {
		// Reason 5 means stopped on request; code 0 means no error.
		stopWithReason(5, 0);
	}

	final protected void stopWithReason(int reason, int code) {
		synchronized (this) {
			// Cancelling with interruption can break into a doStart() that is still running.
			if (future != null)
				future.cancel(true);
			future = null;

			// An idle or waiting task goes straight to reason 5, whatever reason was passed.
			// onStopping() and onStopped() are not called.
			if (isIdle() || isWaiting()) {
				state.state = 5;
				state.reason = 5;
				state.error = 0;

				if (Logger.debugEnabled) Logger.debug("fts.TransTask", "task stopped before it starts: " + this.toString());

				listener.onResume(taskKey);

				return;
			}

			// A repeated stop does nothing, so the reason and code from the first call stay in
			// force.
			if (isStopping() || isStopped())
				return;

			state.state = 4;
			// The reason and code saved here are applied only when notifyStopped() moves the task
			// to stopped.
			stopReason = reason;
			stopCode = code;

			if (Logger.debugEnabled) Logger.debug("fts.TransTask", "stopping task: " + this.toString());
		}

		// if the onStopping() returns false, then the sub task should call notifyStopped()
		if (onStopping())
			notifyStopped();
	}

	/**
	 * Override this method to handle start events. It runs in a pool thread
	 * started by {@link #start()}. A result of 3 stops the task as cancelled;
	 * any other non-zero result or an exception stops it as failed.
	 * 
	 * @return start result, 0 on success
	 */
	protected int onStarting() {

		if (Logger.debugEnabled) Logger.debug("fts.TransTask", "task onStarting: " + this.toString());

		return 0;
	}
	protected boolean onStopping() {
		if (Logger.debugEnabled) Logger.debug("fts.TransTask", "task onStopping: " + this.toString());

		return true;
	}
	protected void onStopped() {
		if (Logger.debugEnabled) Logger.debug("fts.TransTask", "task onStopped: " + this.toString());
	}

	final public void markWaiting() {
		synchronized (this) {
			// Only an idle or stopped task can be queued. The listener is called only when the
			// state actually changed.
			if (isIdle() || isStopped()) {
				state.state = 1;
			} else {
				return;
			}
		}

		if (Logger.debugEnabled) Logger.debug("fts.TransTask", "task waiting: " + this.toString());

		listener.onStart(taskKey);
	}

	final protected void reportProgress(long progress) {
		// Progress is written without taking the monitor.
		state.transferred = progress;
		listener.onProgress(taskKey, progress);
	}

	final protected void stopAndNotify(int reason, int code) {
		stopWithReason(reason, code);

		// If the task already reached stopped above, this call only logs a warning.
		notifyStopped();
	}

	/**
	 * Notify that the task has been stopped. This should be called by the
	 * concrete task when it finishes the stopping work and the state is
	 * <code>Starting</code> or <code>Stopping</code>; onStopped() is called
	 * by this method.
	 */
	final protected void notifyStopped() {
		// This check runs before the lock is taken; a second call only warns.
		if (isStopped()) {
			Logger.warn("fts.TransTask", "notifyStopped called again" + this.toString());

			return;
		}

		synchronized (this) {
			Preconditions.checkState(isStarting() || isStopping(),
					"can be called only in these two phase");

			state.state = 5;
			state.reason = stopReason;
			state.error = stopCode;
		}

		onStopped();

		// stopReason is read after the lock is released.
		if (stopReason == 4) {
			Logger.error("fts.TransTask", "task failed: " + this.toString());
		} else {
			if (Logger.debugEnabled) Logger.debug("fts.TransTask", "task completed: " + this.toString());
		}

		listener.onResume(taskKey);
	}

	final public void notifyOnHold() {
		listener.onSuccess(taskKey);
	}

	final public void notifyResumeRequested() {
		listener.onFailure(taskKey);
	}

	@Override
	public String toString() {
		return "{ name = " + name + ", status = " + state.toString() + " }";
	}

	/**
	 * The tasks are copied into a new list; an empty input gives an empty list.
	 */
	public final static<T extends TransferTask3> List<TransferTask3> toTaskList(
			Collection<T> tasks) {
		List<TransferTask3> result = new LinkedList<TransferTask3>();
		for (T task : tasks) {
			result.add(task);
		}
		return result;
	}

	/**
	 * An empty collection gives true here and in the other all* checks, and false in anyFailed.
	 */
	public final<T extends TransferTask3> boolean allStopped(Collection<T> tasks) {
		for (T task : tasks) {
			if (!task.isStopped()) return false;
		}
		return true;
	}

	public final<T extends TransferTask3> boolean allStoppedOrIdle(Collection<T> tasks) {
		for (T task : tasks) {
			if (task.isStopped() || task.isIdle()) continue;
			return false;
		}
		return true;
	}

	public final<T extends TransferTask3> boolean allCancelled(Collection<T> tasks) {
		for (T task : tasks) {
			if (!task.isCancelled()) return false;
		}
		return true;
	}

	public final<T extends TransferTask3> boolean anyFailed(Collection<T> tasks) {
		for (T task : tasks) {
			if (task.isFailed()) return true;
		}
		return false;
	}
}
