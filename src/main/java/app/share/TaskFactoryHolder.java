/*
 * Keeps one process-wide TaskFactory in a static field and forwards every pool and task-creation
 * call to it. setFactory must run before any instance method is called, because each one
 * dereferences the stored factory and would throw while it is null.
 */
package app.share;

public final class TaskFactoryHolder implements TaskFactory {
	private static TaskFactory factory = null;

	public static synchronized void setFactory(TaskFactory task)
	{
		factory = task;
	}
	/**
	 * Returns null until setFactory has been called.
	 */
	public static TaskFactory getFactory()
	{
		return factory;
	}

	@Override
	public TaskPool getDefaultPool() {
		return factory.getDefaultPool();
	}

	@Override
	public TaskPool getPool(int num) {
		return factory.getPool(num);
	}

	@Override
	public TaskPool getSecondaryPool() {
		return factory.getSecondaryPool();
	}

	@Override
	public Task2 createTask(Object tag, String name, TransferTask2 transferTask,
			Callbacks.Callback callback) {
		return factory.createTask(tag, name, transferTask, callback);
	}

	@Override
	public AbstractTask createJob(Object tag, String name, final TransferTask2 task,
			final Callbacks.Callback callback) {
		return factory.createJob(tag, name, task, callback);
	}

	@Override
	public CallbackTask createDownloadJob(Object tag, String name, TransferTask2 task,
			Callbacks.Callback callback) {
		return factory.createDownloadJob(tag, name, task, callback);
	}
}
