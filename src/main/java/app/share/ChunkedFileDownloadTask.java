/*
 * Downloads one file as fixed-size chunks from server-supplied URLs into a full-length temporary
 * file, then moves it to the target path. init loads the saved chunk bitmap, and onStarting opens
 * the temp file and asks the shared command queue for URLs. onUrlsFetched turns the answer into
 * chunk tasks on the secondary pool, and onSubTaskFinished records each chunk, saves the bitmap
 * and asks for more URLs. When the server has no URLs for the missing chunks, the task parks in
 * PendingChunkedTasks until doStart resumes it.
 */
package app.share;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.share.Callbacks.Callback;

/**
 * Download a file from multiple urls
 */
public final class ChunkedFileDownloadTask extends AbstractTask {

	private static String TAG = "fts.DownloadChunkedFileTransTaskImpl";
	private static final CommandSender sharedQueue = new CommandSender();

	private FileTask params;
	private FileEntry fileItem;
	private ChunkFile quickFile;
	/**
	 * Running chunk tasks keyed by chunk index; scheduling and completion decisions lock on this
	 * map.
	 */
	Map<Integer, Task2> subTasks = new HashMap<Integer, Task2>();
	private TaskPool scheduler;// 任务调度器

	/**
	 * Per-chunk done bits, saved to progressPath so a later run skips chunks already written.
	 */
	private ChunkBitmap progressFile;
	private String progressPath;
	private String tempPath;

	private ChunkProgress progressTracker;
	/**
	 * Id of the outstanding URL request, or 0 when there is none; preparing is true while that
	 * request is in flight.
	 */
	private int requestId;
	private AtomicBoolean preparing = new AtomicBoolean(false);
	/**
	 * Cleared when the server has no URLs for the missing chunks, which blocks further URL
	 * requests until doStart sets it again.
	 */
	private boolean moreUrlsExpected = true;

	@Override
	public void init(Object taskKey, String taskName, TransferTask2 params, Callback callback) {
		super.init(taskKey, taskName, params, callback);
		scheduler = TaskFactoryHolder.getFactory().getSecondaryPool();

		// init task parameters
		Preconditions.checkState(params instanceof FileTask);
		this.params = (FileTask) getDetail();
		this.fileItem = this.params.file;
		Preconditions.checkNotNull(fileItem);
		Preconditions.checkNotEmpty(fileItem.getMd5(), "attempt download a file without digest");
		Preconditions.checkNotEmpty(fileItem.getPath(), "attempt download a file without specified local path");
		// init progress file
		this.tempPath = FilePaths.getFilePath(fileItem.getMd5(), this.params.tempDir)
				+ ".downloading";
		// Both paths come from the digest and the temp dir, so a later run of the same file finds
		// the same temp and progress files.
		this.progressPath = FilePaths.getFilePath(fileItem.getMd5(), this.params.tempDir)
				+ ".progress";

		progressFile = new ChunkBitmap(fileItem.getLength(), fileItem.getCutSize());
		progressFile.loadFrom(progressPath);
		// A bitmap that claims completion is dropped when the target file lacks its expected
		// length, which forces a fresh download.
		if (progressFile.isComplete() && !TransferFileUtil.isFileComplete(fileItem.getPath(), fileItem.getLength())) {
			progressFile = new ChunkBitmap(fileItem.getLength(), fileItem.getCutSize());
		}
		// restore progress
		long downloadedBytes = progressFile.getDownloadedBytes();
		if (downloadedBytes > 0) {
			restoreProgress(downloadedBytes);
		}
		progressTracker = new ChunkProgress(fileItem.getLength(), downloadedBytes);
	}

	@Override
	public int onStarting() {
		super.onStarting();

		// When all chunks are marked, return 3 without opening the temp file if the target passes
		// the length and MD5 checks; otherwise delete the temp file and restart from zero.
		if (progressFile.isComplete()) {
			if (TransferFileUtil.isFileVerified(fileItem.getPath() , fileItem.getLength(), fileItem.getMd5())) {
				return 3;
			} else {
				progressFile.deleteFile(tempPath);
				progressFile = new ChunkBitmap(fileItem.getLength(), fileItem.getCutSize());
				progressTracker = new ChunkProgress(fileItem.getLength(), 0L);
				restoreProgress(0);
			}
		}

		int errcode = 0;
		// 创建临时文件
		quickFile = new ChunkFile(tempPath);
		// An existing temp file must already have the full file length, because chunks are written
		// at their byte offsets; a new one is created at that length. An open failure returns 10
		// and a creation failure returns 11.
		if (new File(tempPath).exists()) {
			Preconditions.checkCondition(new File(tempPath).length() == fileItem.getLength(), "mismatch tmp file size");
			try {
				quickFile.openReadWrite();
			} catch (IOException e) {
				Logger.error(TAG, "mQuickFile.openForWrite Failed: file = " + tempPath + ", error = " + e.getMessage());
				errcode = 10;
			}
		} else {
			try {
				quickFile.createFile(fileItem.getLength());
			} catch (IOException e) {
				Logger.error(TAG, "mQuickFile.createNew Failed: file = " + tempPath
						+ ", fileSize = " + fileItem.getLength()
						+ ", error = " + e.getMessage());
				errcode = 11;
			}
		}

		if (errcode != 0) {
			return errcode;
		}

		long hasStarted = progressTracker.getTransferred();
		reportProgress(hasStarted);
		// isFirstTime bypasses the pool-activity check for the first URL request.
		tryPrepare2(true);
		return errcode;
	}

	@Override
	public boolean onStopping() {
		super.onStopping();

		// Hand the outstanding URL request back to the shared queue and clear the in-flight flag,
		// so a later start can request again.
		if (requestId > 0) {
			sharedQueue.dispatchEvent(requestId);
		}
		preparing.set(false);
		requestId = 0;

		// Returns true only when no chunk task needs stopping; otherwise the pool stops them and
		// false is returned.
		if (subTasks.isEmpty()) {
			return true;
		}
		List<TransferTask3> runningTasks = toTaskList(subTasks.values());
		scheduler.removeTasks(runningTasks);
		return false;
	}

	@Override
	public void onStopped() {
		super.onStopped();

		try {
			quickFile.close();
		} catch (Exception e) {
		}
		quickFile = null;
		subTasks.clear();
	}

	private void tryPrepare2(boolean isFirstTime) {
		if (Logger.debugEnabled)
			Logger.info(TAG, "tryPrepare(): " + isFirstTime);
		boolean shouldPrepareNew = false;
		// Because && binds tighter than ||, a request goes out on the first call, or later only
		// while the pool has a free slot and more URLs are expected. compareAndSet lets a single
		// caller through while a request is in flight.
		if (isFirstTime || scheduler.isActive() && moreUrlsExpected) {
			shouldPrepareNew = preparing.compareAndSet(false, true);
		}
		if (Logger.debugEnabled)
			Logger.debug(TAG, "shouldPrepareMoreRemoteUrls: " + shouldPrepareNew + " <- isFirstTime = " + isFirstTime);
		if (shouldPrepareNew) {
			requestId = sharedQueue.markFileBytes(fileItem, progressFile.getBitmap(),
					new TaskEndListener() {
						@Override
						public void onTaskEnd(HttpResponse response,
								int succeedCount, int totalCount) {
							// The in-flight state is cleared before the answer is handled, so any
							// later call can request again.
							requestId = 0;
							preparing.set(false);
							onUrlsFetched(response, succeedCount, totalCount);
						}
					});
		}
	}

	/**
	 * Create pending tasks by remote urls.
	 */
	private final void onUrlsFetched(HttpResponse response, int succeedCount, int totalCount) {

		ParsedResult dlResponse = ResponseParser.parseRangeResponse(response, fileItem).first;
		// No plan (the server does not have the file, or answered another): the download fails.
		if (dlResponse == null) {
			stopWithReason(4, response == null ? 0 : response.statusCode);
			return;
		}

		// 解析要下载的url和分片
		Map<Integer, String> urlMap = new HashMap<Integer, String>();

		// A null remoteUrls leaves urlMap empty, which the next step treats as the server having
		// nothing to offer.
		boolean isUpdated = dlResponse.remoteUrls != null;
		if (isUpdated) {
			ResponseParser.collectRangeUrls(dlResponse, urlMap);
		}

		// Chunks are missing but no URLs came back, so stop expecting more. If chunk tasks still
		// run, the last one to finish parks the task; otherwise it parks here.
		boolean willResumeLater = progressFile.getRemainingCount() > 0 && urlMap.isEmpty();
		if (willResumeLater) {
			synchronized(subTasks) {
				moreUrlsExpected = false;
				if (!subTasks.isEmpty()) {
					Logger.debug(TAG, "Auto start/stop: Find no more url on server but still sub task running, return.");
					return;
				}
			}
			if (Logger.debugEnabled)
				Logger.debug(TAG, "Auto start/stop: Waiting for FileChangeNotice : fileSize = " + fileItem.getLength() + ", digest = " + fileItem.getMd5());
			// Registers this task under digest and length; doStart resumes it.
			PendingChunkedTasks.addPending(fileItem.getMd5(), fileItem.getLength(), this);
			notifyOnHold();

		} else {

			// create new tasks
			moreUrlsExpected = true;
			LinkedHashMap<Integer, Task2> newTasks = new LinkedHashMap<Integer, Task2>();
			createSubTasks2(subTasks, progressFile, urlMap, listener4, newTasks);

			// schedule pending tasks
			synchronized (subTasks) {
				// Tasks built outside the lock are registered and queued only if this task has not
				// begun stopping; otherwise they are dropped.
				if (isStopping() || isStopped()) {
					return;
				}
				subTasks.putAll(newTasks);
				List<TransferTask3> runningTasks = toTaskList(newTasks.values());
				scheduler.addTasks(runningTasks);
			}
		}
	}

	/**
	 * Given to every chunk task, whose key is its chunk index. onProgress folds per-chunk bytes
	 * into the total, and onResume is what this task treats as a chunk task ending.
	 */
	private Callback listener4 = new Callback() {

		@Override
		public void onStart(Object key) {
		}

		@Override
		public void onPause(Object key) {
		}

		@Override
		public void onProgress(Object key, long downloadedBytes) {
			int tid = (Integer) key;
			progressTracker.setChunkProgress(tid, downloadedBytes);
			reportProgress(progressTracker.getTransferred());
		}

		@Override
		public void onResume(Object key) {
			onSubTaskFinished((Integer) key);
		}

		@Override
		public void onSuccess(Object taskKey) {}

		@Override
		public void onFailure(Object taskKey) {}
	};

	/**
	 * Handles one chunk task ending: it removes the task and frees its pool slot, then requests
	 * more URLs, finalizes the file, or parks the task.
	 */
	private void onSubTaskFinished(int id) {
		Task2 task;
		synchronized (subTasks) {
			task = subTasks.get(id);

			subTasks.remove(id);
	
			// This was the last chunk task and no URLs are left, so record this chunk now. If
			// chunks are still missing, park and return before the slot release and progress
			// update below.
			if (subTasks.isEmpty() && !moreUrlsExpected) {
				if (task.getResultCode() == 3) {
					progressFile.setChunk(id, true);
					progressFile.saveTo(progressPath);
				}
				if (!progressFile.isComplete()) {
					Logger.debug(TAG, "Auto start/stop: No chunk running now, find no more url, " +
							"Waiting for FileChangeNotice : fileSize = " + fileItem.getLength()
							+ ", digest = " + fileItem.getMd5());
					PendingChunkedTasks.addPending(fileItem.getMd5(), fileItem.getLength(), this);
					notifyOnHold();
					return;
				}
			}
			// startTask requires a stopped task; it removes the task from the pool and frees its
			// slot.
			scheduler.startTask(task);
		}

		int result = task.getResultCode();
		// A failed chunk's partial bytes drop out of the total; a result code 3 marks and saves
		// the chunk and counts its full getTotalBytes().
		if (result != 3) {
			progressTracker.setChunkProgress(id, 0L);
		} else {
			progressFile.setChunk(id, true);
			progressFile.saveTo(progressPath);
			progressTracker.setChunkProgress(id, task.getTotalBytes());
			reportProgress(progressTracker.getTransferred());
		}

		// While chunks are missing and no stop is under way, ask for more URLs; tryPrepare2(false)
		// still applies its pool and expectation checks.
		boolean moreDownloadingExpected = !progressFile.isComplete() && !isStopping();

		if (moreDownloadingExpected) {

			tryPrepare2(false);
		} else {

			boolean finished = progressFile.isComplete(); 
			if (finished) {
				int errcode = 0;
				// Complete: remove the progress file, close the temp file and move it to the
				// target path. A failure there ends the task with reason 4 and error 10; success
				// ends it with reason 3.
				progressFile.deleteFile(progressPath);
				try {
					quickFile.close();
					TransferFileUtil.moveFile(tempPath, fileItem.getPath());
				} catch (IOException e) {
					errcode = 10;
				}

				stopWithReason(errcode != 0 ? 4 : 3, errcode);
			}

			// notifyStopped is sent only once every chunk task has stopped.
			if (allStopped(subTasks.values())) {
				notifyStopped();

			} else if (Logger.debugEnabled) {

				String stillRunning = "";
				for (TransferTask3 t : subTasks.values()) {
					if (!t.isStopped()) {
						stillRunning += " " + t.toString();
					}
				}
				Logger.debug(TAG, "subtask still running: " + toString() + " subtasks: " + stillRunning);
			}
		}
	}

	@Override
	public void doStart() {
		if (Logger.debugEnabled)
			Logger.debug(TAG, "Auto start/stop: onFileChangedNotice(): fileSize = " + fileItem.getLength() + ", digest = " + fileItem.getMd5());
		// Resumes a parked task: expect URLs again and force a request whatever the pool state.
		moreUrlsExpected = true;
		tryPrepare2(true);
		notifyResumeRequested();
	}

	/**
	 * Add tasks into the "newTasks" map for chunks not downloaded and have urls
	 */
	private void createSubTasks2(Map<Integer, Task2> activeTasksMap,
			ChunkBitmap chunkList, Map<Integer, String> urls, Callback listener, LinkedHashMap<Integer, Task2> newTasks) {
		if (Logger.debugEnabled)
			Logger.debug(TAG, "Entered createSubTasks()");
		for (Map.Entry<Integer, String> entry : urls.entrySet()) {
			int chunkIndex = entry.getKey();

			// Chunks that have a running task or a set bit are skipped, so a repeated URL answer
			// doesn't duplicate work.
			if (activeTasksMap.containsKey(chunkIndex)) {
				continue;
			}
			if (chunkList.isChunkSet(chunkIndex)) {
				continue;
			}
			Task2 task = createSubTask(chunkIndex, entry.getValue(), listener);
			newTasks.put(chunkIndex, task);
		}
	}

	private Task2 createSubTask(int chunkIndex, String url,
			Callback listener) {

		/** the length of this chunk */
		long actualLen2 = ChunkMath.chunkLength(
				fileItem.getLength(), fileItem.getCutSize(), chunkIndex);
		// A chunk starts at cutSize × index; for example, cutSize 1048576 and index 3 put it at
		// byte 3145728.
		FileChunk chunk = new FileChunk(quickFile, 
				fileItem.getCutSize() * chunkIndex, actualLen2);

		ChunkTask params =
				new ChunkTask(this.params.isDownload, fileItem, chunk, url,
						chunkIndex);
		// The chunk index becomes the task key, which listener4 casts back to an Integer.
		String taskName = getName() + "(" + String.valueOf(chunkIndex) + ")";
		Task2 task = TaskFactoryHolder.getFactory()
				.createTask(chunkIndex, taskName, params, listener);
		if (Logger.debugEnabled)
			Logger.info(TAG, "new task created: " + chunkIndex + " -> " + url);

		return task;
	}

	@Override
	public String toString() {
		// Shows set chunks over bitmap length, for example "3/10".
		String proggress = (progressFile != null)
				? (progressFile.getSetCount() + "/" + progressFile.getBitmapLength())
				: "0/0";
		int taskCount = subTasks != null? subTasks.size() : 0;

		return super.toString() + "{ " + "chunks = " + proggress + ", tasks = " + taskCount + " }"; 
	}
}
