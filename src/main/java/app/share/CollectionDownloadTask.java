/*
 * Downloads a folder by running one file job per item in a shared pool, sized by how many items
 * are small, and seeds the overall progress from each item's saved state.
 */
package app.share;

import java.util.LinkedHashMap;

import app.share.Callbacks.Callback;

public final class CollectionDownloadTask extends DefaultCollectionTask {
	private static String TAG = "fts.CollectionTransTaskImpl";

	@Override
	public void init(Object taskKey, String taskName, TransferTask2 params, Callback callback) {
		super.init(taskKey, taskName, params, callback);
		Preconditions.checkState(params instanceof CollectionParams);
	}

	@Override
	protected final int poolSize() {
		CollectionParams params = (CollectionParams) getDetail();
		int smallFileCount = 0;
		for (FileEntry file : params.folder.getItems()) {
			if (file.getTransStatus().isStoppedManually()) {
				continue;
			}
			long remainingSize = file.getLength() - file.getProgress();
			// Items with under 1048576 bytes (1 MiB) left count as small, and manually stopped
			// items are ignored. For example, 1 small item gives max(2, 1) = 2 slots and 8 give 5.
			boolean isLargeFile = remainingSize >= 1048576L;
			if (!isLargeFile) {
				++smallFileCount;
			}
		}
		// At least 2; at most 5
		int poolSize = Math.max(2, Math.min(smallFileCount, 5));
		return poolSize;
	}

	@Override
	protected final void startSubTasks(Callback callback) {
		CollectionParams params = (CollectionParams)getDetail();
		FolderInfo dir = params.folder;
		this.subTasks = new LinkedHashMap<Integer, TransferTask3>();
		long[] completed = new long[dir.getItems().size()];
		long total = 0L;
		int i = 0;
		for (FileEntry file : dir.getItems()) {
			FileTask params2 = new FileTask(params.isDownload, file, "", params.option);
			String taskName = getName() + "[" + String.valueOf(i) + "]";
			TransferTask3 task = TaskFactoryHolder.getFactory()
					.createJob(i, taskName, params2, callback);
			AttachState transInfo = file.getTransStatus();
			// A manually stopped item keeps its recorded total; otherwise the job's own
			// transferred count is used. Any non-zero value is written back with state 5 so that
			// restoreState resumes from it.
			long bytes0 = transInfo.isStoppedManually()
					? transInfo.total
					: task.getState().transferred;
			boolean started = bytes0 > 0;
			if (started) {
				// 设置 Meta 信息，以便之后从中恢复
				transInfo.state = 5;
				transInfo.transferred = bytes0;
			}
			task.restoreState(transInfo);
			subTasks.put(i, task);
			completed[i] = bytes0;
			total += file.getLength();
			++i;
		}
		// Per-item byte counts, indexed like the job keys, form the starting progress.
		this.progressTracker = new ChunkProgress(total, completed);
		long downloadedBytes = progressTracker.getTransferred();
		restoreProgress(downloadedBytes);
		Preconditions.checkEquals(dir.getItems().size(), i);
	}
}
