/*
 * Keeps the in-memory lists of transfer messages and turns each state change into list moves,
 * record updates and listener events. loadTasks fills the active maps from FileRecordManager and
 * hands them to TransStateHandler, which reports later changes back through onTaskStateChanged.
 * That method picks a map by the message's queued flag, and onTaskFinished adds finished messages
 * to the completed map. TransListener instances hear events on the main thread, while the second
 * Listener kind hears row updates forwarded from TransferItemManager. The manager is a lazily
 * created singleton.
 */
package app.share;

import android.os.Handler;
import android.os.Looper;

import app.share.TransListener.EventType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Management of all transfer tasks
 */

public class TransTaskManager {

	private static TransTaskManager instance = null;

	private TransTaskManager() {
	}

	public static TransTaskManager getInstance() {
		if (instance == null)
			synchronized (TransTaskManager.class) {
				if (instance == null) {
					instance = new TransTaskManager();
				}
			}
		return instance;
	}

	private final HashSet<TransListener> listeners = new HashSet<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds messages that are not queued, keyed by message id.
	 */
	private final Map<Long, ChatMessage> fileTasks = new ConcurrentHashMap<>();
	/**
	 * Holds queued messages keyed by message id; getTaskMap(true) and onTaskStateChanged for
	 * queued messages use it.
	 */
	private final Map<Long, ChatMessage> folderTasks = new ConcurrentHashMap<>();
	/**
	 * Filled on the first call to getCompletedTasks; onTaskFinished adds to it only after that
	 * load.
	 */
	private final Map<Long, ChatMessage> completedTasks = new ConcurrentHashMap<>();
	private final Map<Long, ChatMessage> completedFolderTasks = new ConcurrentHashMap<>();
	private boolean completedLoaded = false;
	private boolean folderCompletedLoaded = false;

	public void loadTasks() {
		for (ChatMessage t : FileRecordManager.getInstance().listAllSorted()) {
			AttachState info = t.getTranStatus();
			// A non-queued message is kept only once started, and a queued one unless it is
			// manually stopped; all others are left out.
			if (!t.isQueued() && info.isStarted()) {
				fileTasks.put(t.getMessageId(), t);
			} else if (t.isQueued() && !info.isStoppedManually()) {
				folderTasks.put(t.getMessageId(), t);
			}
		}
		// Both maps are filled before the handler is called, so TransStateHandler starts the full
		// sets.
		BadgeManager.getInstance().addListener(progressListener);

		TransStateHandler.getInstance().onTasksLoaded(fileTasks.values());
		TransStateHandler.getInstance().onTasksLoaded(folderTasks.values());
	}

	public void addListener(TransListener listener) {
		// Stored in a HashSet, so adding the same listener twice keeps one entry.
		listeners.add(listener);
	}

	public void removeListener(TransListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listener for the offline transfer detail page: onEvent tells the kind of change and hands
	 * the changed item.
	 */
	public interface Listener {
		enum EventType {
			UPDATE
		}

		void onEvent(EventType event, Object data);

		void onChanged(Object o, Object o2);
	}

	private final HashSet<Listener> itemListeners = new HashSet<>();

	/**
	 * The listener hears of each update of a transfer list row (TransferItemManager) as UPDATE.
	 */
	public void addListener(Listener listener) {
		itemListeners.add(listener);
		// Each call also registers the forwarder with TransferItemManager, which is what feeds
		// this set.
		TransferItemManager.getInstance().addListener(itemForwarder);
	}

	private final TransferItemManager.Listener itemForwarder = new TransferItemManager.Listener() {
		@Override
		public void onItemChanged(Action action, Object param) {
			// Only UPDATE actions are forwarded; all other actions are dropped.
			if (action != Action.UPDATE) {
				return;
			}
			// Iterates over a copy so a listener may remove itself during the callback.
			for (Listener l : new ArrayList<>(itemListeners)) {
				l.onEvent(Listener.EventType.UPDATE, param);
			}
		}

		@Override
		public void onItemReplaced(Object origin, Object target) {
			for (Listener l : new ArrayList<>(itemListeners)) {
				l.onChanged(origin, target);
			}
		}
	};

	public void removeListener(Listener listener) {
		itemListeners.remove(listener);
	}

	/**
	 * Looks in completed, then non-queued, then queued messages, and returns the first hit or
	 * null; the completed map stays empty until getCompletedTasks has run.
	 */
	public ChatMessage getTask(long messageId) {
		ChatMessage task = completedTasks.get(messageId);
		if (task == null) {
			task = fileTasks.get(messageId);
		}
		return task == null ? folderTasks.get(messageId) : task;
	}

	public Map<Long, ChatMessage> getCompletedTasks() {
		if (!completedLoaded) {
			// The first call loads pending records plus non-queued folder messages that have an
			// uploading item; later calls return the same live map without reloading.
			for (ChatMessage t : FileRecordManager.getInstance().listPending()) {
				completedTasks.put(t.getMessageId(), t);
			}
			for (ChatMessage task : fileTasks.values()) {
				if (task.getType() == 6 && task.getFolderInfo().hasUploadingItem()) {
					completedTasks.put(task.getMessageId(), task);
				}
			}
		}
		completedLoaded = true;
		return completedTasks;
	}

	public Map<Long, ChatMessage> getTaskMap(boolean isFolder) {
		return isFolder ? folderTasks : fileTasks;
	}

	public Map<Long, ChatMessage> getAllTasks() {
		Map<Long, ChatMessage> all = new ConcurrentHashMap<>();
		// Builds a fresh map on each call; when an id is in both maps, the non-queued entry wins
		// because it is put last.
		all.putAll(folderTasks);
		all.putAll(fileTasks);
		return all;
	}

	/**
	 * 任务状态处理中心，根据任务的具体状态改变任务归属
	 */
	public void onTaskStateChanged(ChatMessage task, boolean isFolderTask, int chunkIndex, AttachState info) {

		// The map is chosen by the queued flag, not by isFolderTask.
		final Map<Long, ChatMessage> taskMap = task.isQueued() ? folderTasks : fileTasks;

		switch (info.state) {
		// States 0, 2 and 4 change nothing here.
		case 0:
		case 2:
		case 4:
			break;

		case 3:
			notifyListeners(EventType.PROGRESS, task, chunkIndex);
			break;

		// For states 5 and 257 the reason decides; a reason other than 3, 4 or 5 does nothing.
		case 5:
		case 257:
			switch (info.reason) {
			case 3:
				// Reason 3 means completion. The completed lists and the FINISHED event come
				// first; then, for a non-queued message, the local file at chunkIndex is
				// refreshed; finally the record is finished and reported.
				onTaskFinished(task, chunkIndex);
				if (!task.isQueued()) {
					File file = new File(task.getFileAt(chunkIndex).getPath());
					FileUtils.refresh(AppContext.get(), file, false);
				}
				FileRecordManager.getInstance().finish(task, isFolderTask, chunkIndex);
				Reporter.report(task, info, chunkIndex);
				break;
			case 4:
				notifyListeners(EventType.FAILED, task, chunkIndex);
				Reporter.report(task, info, chunkIndex);
				break;
			case 5:
				// A pause is announced only for a message already tracked; for example, pauseTask
				// on a message missing from the map sends no PAUSED event.
				if (!taskMap.containsKey(task.getMessageId())) {
					return;
				}
				taskMap.put(task.getMessageId(), task);
				notifyListeners(EventType.PAUSED, task, chunkIndex);
				break;
			}
			break;

		case 1:
		case 256:
			// A start always puts the message back into its map and sends STARTED.
			taskMap.put(task.getMessageId(), task);
			notifyListeners(EventType.STARTED, task, chunkIndex);
			// The first start sets read status to 2, then finishes the stored record, or removes
			// the message from the records if none exists.
			if (task.getReadStatus() != 2) {
				task.setReadStatus(2);
				if (FileRecordManager.getInstance().exists(task.getMessageId(), task.getSessionType())) {
					FileRecordManager.getInstance().finish(task, isFolderTask, chunkIndex);
				} else {
					FileRecordManager.getInstance().remove(task);
				}
			}
			break;

		default:
			// Any other state is treated as a broken invariant.
			Preconditions.fail("impossible");
			return;
		}
	}

	public void onTaskFinished(ChatMessage t, int chunkIndex) {
		final Map<Long, ChatMessage> taskMap = t.isQueued() ? folderTasks : fileTasks;
		boolean finished = false;
		// The message leaves its active map only when its status is manually stopped; otherwise it
		// stays listed while also being added as completed.
		if (t.getType() == 6) {
			finished = t.getFolderInfo().getTranStatus().isStoppedManually();
		} else
			finished = t.getFileInfo().getTransStatus().isStoppedManually();

		if (finished)
			taskMap.remove(t.getMessageId());

		// A completed map is updated only once it has been loaded.
		if (!t.isQueued() && completedLoaded) {
			completedTasks.put(t.getMessageId(), t);

		} else if (t.isQueued() && folderCompletedLoaded) {
			completedFolderTasks.put(t.getMessageId(), t);
		}
		notifyListeners(EventType.FINISHED, t, chunkIndex);
	}

	/**
	 * Listeners are screens and badges: they hear each event on the main thread, whichever
	 * thread the transfer reports from.
	 */
	public void notifyListeners(final EventType type, final ChatMessage task, final int chunkIndex) {
		// Off the main thread, the call re-posts itself and returns. The posted run carries the
		// same ChatMessage object, so listeners see its state as of when the run happens.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyListeners(type, task, chunkIndex);
				}
			});
			return;
		}
		// The copy lets a listener add or remove listeners during onChange.
		final Collection<TransListener> copy = new ArrayList<>(listeners);
		for (TransListener l : copy) {
			l.onChange(type, task, chunkIndex);
		}
	}

	/**
	 * 从传输任务列表移除
	 * 
	 * @param msg
	 */
	public void removeTask(ChatMessage msg) {
		Logger.info("fts.TransEventMgr", ":removeTask:" + msg.toString());
		// Drops the message from the completed map and both active maps; no event is sent.
		completedTasks.remove(msg.getMessageId());
		fileTasks.remove(msg.getMessageId());
		folderTasks.remove(msg.getMessageId());
	}

	public void saveTask(ChatMessage t) {
		// Only hands the message to TransferTaskManager.remove; none of these maps change.
		TransferTaskManager.getInstance().remove(t);
	}

	/**
	 * Registered by loadTasks; forwards each BadgeManager named event, with its id, to
	 * TransferTaskManager.onFileChanged.
	 */
	private BadgeManager.ChangeListener progressListener = new BadgeManager.ChangeListener() {
		@Override
		public void onNamed(String event, long id) {
			TransferTaskManager.getInstance().onFileChanged(event, id);
		}
	};

}
