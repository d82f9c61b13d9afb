/*
 * Bridges transfer events to TransTaskManager while keeping each message's stored AttachState in
 * step. register adds the handler as a TransferTaskManager listener; loaded and added tasks are
 * started, and folder messages (type 6) get a ChunkCallback that routes per-item progress through
 * onChunkChange. Whole-task updates go through dispatchChange, which drops some of them via
 * canNotify and throttles progress via notifyProgress. startTask, pauseTask, startChunk and
 * pauseChunk write state 256 or 257 into the status objects directly, then report each change to
 * TransTaskManager.onTaskStateChanged. The handler is a lazily created singleton.
 */
package app.share;

import java.io.File;
import java.util.Collection;

public final class TransStateHandler implements TaskListener {
	private static TransStateHandler instance = null;

	/**
	 * Creates the single handler on the first call, checking again under the class lock so two
	 * racing first calls build only one.
	 */
	public static TransStateHandler getInstance() {
		if (instance == null)
			synchronized (TransStateHandler.class) {
				if (instance == null) {
					instance = new TransStateHandler();
				}
			}
		return instance;
	}

	public void register() {
		TransferTaskManager.getInstance().addListener(this);
	}

	/**
	 * Starts every task first, then attaches a ChunkCallback to each folder message whose status
	 * state is 5; other folders and all files get none here.
	 */
	public void onTasksLoaded(Collection<ChatMessage> tasks) {
		TransferTaskManager.getInstance().startAll(tasks);

		for (ChatMessage task : tasks) {
			if (task.getType() == 6) {
				if (task.getTranStatus().state == 5)
					TransferTaskManager.getInstance().setCollectionListener(task,
							new ChunkCallback(task));
			}
		}
	}

	/**
	 * Starts the task, then attaches a ChunkCallback to a folder message unless its state is 0;
	 * for state 0, onTaskUpdate attaches one when an update arrives.
	 */
	public void onTaskAdded(ChatMessage task) {
		TransferTaskManager.getInstance().start(task);
		if (task.getType() == 6) {
			AttachState info = task.getTranStatus();
			if (info.state != 0)
				TransferTaskManager.getInstance().setCollectionListener(task,
						new ChunkCallback(task));
		}

	}

	@Override
	public void onTaskUpdate(ChatMessage task, AttachState info, int chunkIndex) {
		// A folder update carrying state 0 installs a fresh ChunkCallback before the update is
		// dispatched.
		if (task.getType() == 6) {
			if (info.state == 0) {
				TransferTaskManager.getInstance().setCollectionListener(task,
						new ChunkCallback(task));
			}
		}
		dispatchChange(task, info, chunkIndex);
	}

	/**
	 * 重新设置未开始且非离线任务的本地文件路径
	 * 
	 * @param msg
	 */
	public void moveCompletedFile(ChatMessage msg) {
		boolean isFolder = msg.getType() == 6;
		if (msg.getTranStatus().isStarted())
			return;
		if (msg.isQueued())
			return;
		if (isFolder) {
			// The folder is taken as the parent of the first item's path, so a folder message
			// needs at least one item here.
			String filePath = FileUtils.getParentPath(msg.getFileAt(0).getPath());
			// The data folder is a sibling of that folder, inside its parent, named from the
			// folder's name passed through toTempName and then normalizeName.
			String dataFolder = CacheFile.create(
					CacheFile.of(FileUtils.getParentPath(filePath)),
					FileUtils.normalizeName(FileUtils.toTempName(FileUtils.getDirName(filePath)))).getPath();
			// Whatever already sits at the data folder path is deleted before the items are
			// pointed at it.
			FileDeleteUtils.deleteLocalFile(dataFolder);
			for (int i = 0; i < msg.getFolderInfo().getItems().size(); i++) {
				FileEntry file = msg.getFileAt(i);
				String subPath = file.getPath();
				// Each item keeps its file name but moves under the data folder; for example,
				// items a.txt and b.txt become dataFolder/a.txt and dataFolder/b.txt.
				file.setPath(dataFolder
						.concat(File.separator)
						.concat(FileUtils.getFileName(subPath)));
			}
			// The stored record for the message is discarded once the paths have changed.
			FileRecordManager.getInstance().discard(msg);
		} else {
			String filePath = msg.getFileInfo().getPath();
			CacheFile file = CacheFile.of(filePath);
			// A single file is relocated only when something already exists at its path; the new
			// path is a temp-named sibling in the same folder.
			if (file.exists()) {
				String fileName = FileUtils.getFileName(filePath);
				CacheFile cacheFile = CacheFile.create(CacheFile.of(FileUtils.getParentPath(filePath)),
						FileUtils.normalizeName(FileUtils.toTempName(fileName)));
				msg.getFileInfo().setPath(cacheFile.getPath());
				FileRecordManager.getInstance().discard(msg);
			}
		}
	}

	public void startTask(ChatMessage task) {
		boolean isFolder = task.getType() == 6;
		AttachState info = task.getTranStatus();

		// 手动暂停任务，就不需要在改变状态通知传输,直接返回
		if (info.isStoppedManually())
			return;
		// Runs before the state is set, so the isStarted check in moveCompletedFile sees the
		// status as it was on entry.
		moveCompletedFile(task);
		info.state = 256;
		// The parent's 256 is not reported by itself; each item not manually stopped is set to 256
		// and reported by its own index, so an item the user paused stays paused.
		if (isFolder) {
			for (int i = 0; i < task.getFolderInfo().getItems().size(); i++) {
				AttachState stat = task.getFileAt(i).getTransStatus();
				if (!stat.isStoppedManually()) {
					stat.state = 256;
					TransTaskManager.getInstance().onTaskStateChanged(task,
							false, i, stat);
				}
			}
		} else {
			// A single file is reported as index 0 with the message's own status.
			TransTaskManager.getInstance().onTaskStateChanged(task, false, 0,
					info);
		}
	}

	public void pauseTask(ChatMessage task) {
		boolean isFolder = task.getType() == 6;
		AttachState info = task.getTranStatus();
		if (info.isStoppedManually())
			return;

		// State 257 with reason 5 makes onTaskStateChanged send PAUSED, but only if the message is
		// already in its map.
		info.state = 257;
		info.reason = 5;

		if (isFolder) { // directory folder
			// Each item not manually stopped is paused and reported by index; manually stopped
			// items are left untouched.
			for (int i = 0; i < task.getItemCount(); i++) {
				AttachState chunkStat = task.getFileAt(i).getTransStatus();
				if (!chunkStat.isStoppedManually()) {
					chunkStat.state = 257;
					chunkStat.reason = 5;

					TransTaskManager.getInstance().onTaskStateChanged(task,
							false, i, chunkStat);
				}
			}
		} else {
			TransTaskManager.getInstance().onTaskStateChanged(task, false, 0,
					info);
		}
	}

	/**
	 * @param task
	 * @param chunkIndex
	 */
	public void startChunk(ChatMessage task, int chunkIndex) {
		// Only valid for folder messages.
		Preconditions.check(task.getType() == 6);
		AttachState info = task.getTranStatus();
		// A manually stopped parent keeps the item from starting at all.
		if (info.isStoppedManually()) {
			return;
		}

		moveCompletedFile(task);
		// The parent is marked 256 before the item's own manual-stop check, so it stays 256 even
		// when the item then returns without being reported.
		info.state = 256;

		AttachState chunkInfo = task.getFileAt(chunkIndex).getTransStatus();
		if (chunkInfo.isStoppedManually())
			return;
		chunkInfo.state = 256;
		TransTaskManager.getInstance().onTaskStateChanged(task, false,
				chunkIndex, chunkInfo);
	}

	public void pauseChunk(ChatMessage task, int chunkIndex) {
		Preconditions.check(task.getType() == 6);
		// Only the item's status changes; the parent's state is left as it is, so a folder whose
		// parent is at 256 still resolves as PROCESSING.
		AttachState info = task.getFileAt(chunkIndex).getTransStatus();
		if (info.isStoppedManually())
			return;
		info.state = 257;
		info.reason = 5;
		TransTaskManager.getInstance()
				.onTaskStateChanged(task, false, chunkIndex, info);
	}

	/**
	 * 子项进度改变通知父项
	 * 
	 * @param task
	 * @param chunkIndex
	 * @param info
	 * @param dir
	 */
	private void onChunkChange(final ChatMessage task, final int chunkIndex,
			AttachState info, int dir) {
		Preconditions.check(task.getType() == 6);
		Preconditions.notNull(task.getFileAt(chunkIndex));
		// The item's status object is replaced before any notification, so later reads of the item
		// see it even when the notification is throttled.
		task.getFileAt(chunkIndex).setTransStatus(info);
		// When dir is 1 the update is forwarded only if notifyProgress allows it; any other dir
		// value is always forwarded, with isFolderTask false.
		if (dir == 1 && !notifyProgress(info))
			return;
		TransTaskManager.getInstance().onTaskStateChanged(task, false,
				chunkIndex, info);
	}

	/** 返回true时忽略此次状态更新 */
	private boolean canNotify(ChatMessage task, AttachState info) {
		boolean isFolder = task.getType() == 6;
		AttachState stat = task.getTranStatus();
		// While the message is marked 256 locally, a reported state of 4 or 5 is dropped, so the
		// local state is kept.
		if (stat.state == 256) {
			switch (info.state) {
			case 4:
				return true;
			// A reported 5 instead pushes the transfer on: each folder item still at 256 gets
			// updateProgress, and a single file gets resume. For example, a file at 256 reporting
			// 5 calls resume, and the update never reaches TransTaskManager.
			case 5:
				if (isFolder) {
					for (int i = 0; i < task.getFolderInfo().getItems().size(); i++) {
						AttachState chunkStat = task.getFolderInfo().getItems().get(i)
								.getTransStatus();
						if (chunkStat.state == 256) {
							TransferTaskManager.getInstance().updateProgress(
									task, i);
						}
					}
				} else {
					TransferTaskManager.getInstance().resume(task);
				}
				return true;
			}
		} else if (stat.state == 257) {
			switch (info.state) {
			case 3:
				return true;
			}
		}
		return false;
	}

	/**
	 * Bound to one message; forwards each item's progress, with its index, to onChunkChange.
	 */
	class ChunkCallback implements ProgressListener2 {
		private ChatMessage task;

		public ChunkCallback(ChatMessage task) {
			this.task = task;
		}

		@Override
		public void onProgress(int chunkIndex, AttachState info, int dir) {
			onChunkChange(task, chunkIndex, info, dir);
		}
	}

	private void dispatchChange(ChatMessage task, AttachState info, int dir) {
		// A true result from canNotify means ignore, so the update is neither stored nor reported.
		if (canNotify(task, info)) {
			return;
		}
		boolean isFolder = task.getType() == 6;
		// The status is stored on the folder info or the file info before the throttle, so the
		// stored state is current even when TransTaskManager is not told.
		if (task.getType() == 6) {
			task.getFolderInfo().setTranStatus(info);
		} else
			task.getFileInfo().setTransStatus(info);
		if (dir == 1 && !notifyProgress(info))
			return;
		// Reported with chunk index 0, with the folder flag set for type 6.
		TransTaskManager.getInstance().onTaskStateChanged(task, isFolder, 0,
				info);
	}

	/**
	 * 判断是否需要把进度通知到UI
	 * 
	 * @param stat
	 */
	private boolean notifyProgress(AttachState stat) {
		// Inactive status never notifies. The timer is created once per AttachState, under that
		// object's lock.
		if (!stat.isActive())
			return false;
		if (stat.timer == null) {
			synchronized (stat) {
				if (stat.timer == null) {
					// The timer starts from the current transferred count, measured against
					// stat.total.
					stat.timer = new SpeedTimer(stat.total,
							stat.transferred, 100, 200, 4);
				}
			}
		}
		// When the timer agrees, it records the new count and recomputes speed, so speed changes
		// only on updates that are passed on.
		boolean ret = stat.timer.shouldNotify(stat.transferred);
		if (ret) {
			stat.timer.update(stat.transferred);
			stat.speed = stat.timer.getSpeed(System.currentTimeMillis());
			// The cast applies before the division, so a speed of 2560.7 is logged as 2 KB/s.
			if (Logger.debugEnabled)
				Logger.debug("fts.TEM",
						"notify progress to UI: " + stat.transferred + "/"
								+ stat.total + ", speed = " + (int) stat.speed
								/ 1024 + " KB/s");
		}
		return ret;
	}

}
