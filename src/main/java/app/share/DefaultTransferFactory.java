/*
 * Builds the concrete transfer tasks and task pools: single-URL downloads, chunked downloads or
 * uploads, collection downloads, and schedulers.
 */
package app.share;

public final class DefaultTransferFactory implements TaskFactory {

	@Override
	public Task2 createTask(Object key, String name, TransferTask2 detail,
			Callbacks.Callback listener) {
		SingleUrlDownloadTask task = new SingleUrlDownloadTask();
		task.init(key, name, detail, listener);
		return task;
	}

	@Override
	public AbstractTask createJob(Object key, String name, TransferTask2 detail,
			Callbacks.Callback listener) {
		// detail must be a FileTask. isDownload chooses between the chunked download and the
		// chunked upload.
		FileTask task = (FileTask) detail;
		AbstractTask nt;
		if (task.isDownload) {
			nt = new ChunkedFileDownloadTask();
		} else {
			nt = new ChunkedUploadTask();
		}
		nt.init(key, name, task, listener);
		return nt;
	}

	@Override
	public CallbackTask createDownloadJob(Object key, String name,
			TransferTask2 detail, Callbacks.Callback listener) {
		CollectionDownloadTask task = new CollectionDownloadTask();
		task.init(key, name, detail, listener);
		return task;
	}

	/**
	 * Each pool getter builds a new scheduler on every call, so callers do not share a pool
	 * through this factory; the default is built with size 3 and the secondary with 2.
	 */
	@Override
	public TaskPool getDefaultPool() {
		return new SimpleTaskScheduler(3);
	}

	@Override
	public TaskPool getSecondaryPool() {
		return new SimpleTaskScheduler(2);
	}

	@Override
	public TaskPool getPool(int maxPoolSize) {
		return new SimpleTaskScheduler(maxPoolSize);
	}

}
