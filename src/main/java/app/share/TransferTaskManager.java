/*
 * Keeps one transfer task per chat message and drives it through two task pools. createTask builds
 * a folder or single-file task from the message, optionally restores its saved progress, and maps
 * it. resume, suspend and remove then add the task to or take it from a pool, picked by whether
 * the message is queued. Tasks report back through taskListener, which adjusts the pool and passes
 * the task's state to dispatchListener, which in turn calls every registered TaskListener. A
 * message must be mapped before its callbacks arrive, because they look its task up by message.
 */
package app.share;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class TransferTaskManager {
    /**
     * Singleton created lazily by getInstance under the class lock.
     */
    private static TransferTaskManager instance;

    /**
     * Maps each message to its task; the synchronized wrapper guards single calls, and compound
     * steps such as setCollectionListener lock the map itself.
     */
    Map<ChatMessage, TransferTask3> taskMap =
            Collections.synchronizedMap(new HashMap<ChatMessage, TransferTask3>());
    private final List<TaskListener> listeners = new LinkedList<TaskListener>();
    /**
     * Queued messages use this pool and all others use the secondary one; both come from the same
     * default-pool call on the factory.
     */
    private TaskPool primaryScheduler = TaskFactoryHolder.getFactory().getDefaultPool();
    private TaskPool secondaryScheduler = TaskFactoryHolder.getFactory().getDefaultPool();

    public static synchronized TransferTaskManager getInstance() {
        if (instance == null) {
            instance = new TransferTaskManager();
        }
        return instance;
    }

    private TransferTaskManager() {
    }

    public void startAll(Collection<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            createTask(message, true);
        }
    }

    public void start(ChatMessage message) {
        createTask(message, true);
    }

    public void add(ChatMessage message) {
        createTask(message, false);
    }

    /**
     * Type 6 marks a folder message. A non-queued message counts as output and gets a "D" caption,
     * and a queued one gets "U"; e.g. a non-queued folder at item 2 of 5 is captioned "D-{2/5}",
     * and a file is captioned "D-" plus its title.
     */
    private void createTask(ChatMessage message, boolean transferStatus) {
        boolean isFolder = message.getType() == 6;
        boolean isOutput = !message.isQueued();
        TransferTask2 fileTask = isFolder ?
                new CollectionParams(isOutput, message.getFolderInfo(), message.getMessageId()) :
                new FileTask(isOutput, message.getFileInfo(), "", message.getMessageId());

        String direction = isOutput ? "D" : "U";
        String caption = isFolder ?
                direction + "-" + "{" + message.getFolderInfo().getCurrent() + "/" + message.getFolderInfo().getItems().size() + "}" :
                direction + "-" + message.getFileInfo().getTitle();

        TransferTask3 task = isFolder ?
                TaskFactoryHolder.getFactory().createDownloadJob(message, caption, fileTask,
                        taskListener) :
                TaskFactoryHolder.getFactory().createJob(message, caption, fileTask, taskListener);
        // When restoring, the message's saved state is applied to the new task; unless it was
        // stopped manually, its transferred count is first replaced with the new task's count.
        if (transferStatus) {
            AttachState info = message.getTranStatus();
            if (!info.isStoppedManually()) {
                info.transferred = task.getState().transferred;
            }
            task.restoreState(info);
        }
        // Any earlier task for an equal message is stopped in its scheduler (while still mapped,
        // as remove does) before it is replaced.
        suspend(message);
        taskMap.put(message, task);
        dispatchListener.onTaskUpdate(message, task.getState(), 0);
    }

    /**
     * Creates the task without restored state if none is mapped, then hands it to the pool chosen
     * by the message's queued flag.
     */
    public void resume(ChatMessage message) {
        if (!taskMap.containsKey(message)) {
            add(message);
        }

        TransferTask3 task = taskMap.get(message);

        TaskPool scheduler = message.isQueued() ? primaryScheduler : secondaryScheduler;
        scheduler.addTask(task);
    }

    /**
     * Does nothing for an unmapped message. The queued flag must still match the one used in
     * resume, or the other pool is asked to remove the task.
     */
    public void suspend(ChatMessage message) {
        TransferTask3 task = taskMap.get(message);

        if (task == null) {
            return;
        }

        TaskPool scheduler = message.isQueued() ? primaryScheduler : secondaryScheduler;
        scheduler.removeTask(task);
    }

    /**
     * The task must be a CallbackTask. Its items are queued (onAllChunksDone) before the item at
     * percentage (an item index) is queued again.
     */
    public void updateProgress(ChatMessage message, int percentage) {
        if (!taskMap.containsKey(message)) {
            add(message);
        }
        TransferTask3 task = taskMap.get(message);
        Preconditions.check(task instanceof CallbackTask);

        CallbackTask transTask = (CallbackTask) task;
        transTask.onAllChunksDone();
        transTask.onChunkCompleted(percentage);
    }

    /**
     * Unlike updateProgress, does not create a missing task.
     */
    public void updateStatus(ChatMessage message, int errType) {
        TransferTask3 task = taskMap.get(message);
        Preconditions.check(task instanceof CallbackTask);

        CallbackTask transTask = (CallbackTask) task;
        if (transTask != null) {
            transTask.onChunkFailed(errType);
        }
    }

    /**
     * Suspends first because suspend finds the task through the map; removing the entry first
     * would leave the task in its pool.
     */
    public void remove(ChatMessage message) {
        suspend(message);
        taskMap.remove(message);
    }

    public void addListener(TaskListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Holds the map's lock so the lookup and the bind happen with no other map call in between.
     */
    public void setCollectionListener(ChatMessage m, ProgressListener2 listener) {
        synchronized (taskMap) {
            TransferTask3 task = taskMap.get(m);
            Preconditions.checkWithMessage(task instanceof CallbackTask,
                    "only CollectionTransTask support ICollectionTransListener");
            CallbackTask transTask = (CallbackTask) task;
            transTask.bind(listener);
        }
    }

    /**
     * Logs the change and passes the digest and size on to PendingChunkedTasks.
     */
    public void onFileChanged(String digest, long size) {
        Logger.log("fts", "onFileChangedNotice: fileSize = " + size + ", digest = " + digest);
        PendingChunkedTasks.notifyPending(digest, size);
    }

    /**
     * Passed into every task created here; progress reports status 1 and every other event reports
     * 0. Resume starts the task in its pool, success pauses it and failure cancels it, each before
     * notifying.
     */
    private Callbacks.Callback taskListener = new Callbacks.Callback() {
        @Override
        public void onStart(Object object) {
            notifyChange(object, 0);
        }

        @Override
        public void onPause(Object object) {
            notifyChange(object, 0);
        }

        @Override
        public void onProgress(Object object, long total) {
            notifyChange(object, 1);
        }

        @Override
        public void onResume(Object object) {
            TransferTask3 task = taskMap.get(object);

            TaskPool scheduler = ((ChatMessage) object).isQueued() ? primaryScheduler :
                    secondaryScheduler;
            scheduler.startTask(task);
            notifyChange(object, 0);
        }

        @Override
        public void onSuccess(Object object) {
            Logger.log("fts", "Auto start/stop: reportTaskSlept");
            ChatMessage m = (ChatMessage) object;
            TaskPool scheduler = m.isQueued() ? primaryScheduler : secondaryScheduler;
            scheduler.pauseTask(taskMap.get(m));
            notifyChange(object, 0);
        }

        @Override
        public void onFailure(Object object) {
            Logger.log("fts", "Auto start/stop: reportTaskAwoke");
            ChatMessage m = (ChatMessage) object;

            TransferTask3 task = taskMap.get(m);
            TaskPool scheduler = m.isQueued() ? primaryScheduler : secondaryScheduler;
            scheduler.cancelTask(task);
            notifyChange(object, 0);
        }

        // Requires the message to still be mapped, since the task's state is read from its map
        // entry.
        private void notifyChange(Object object, int status) {
            ChatMessage m = (ChatMessage) object;
            TransferTask3 task = taskMap.get(m);
            dispatchListener.onTaskUpdate(m, task.getState(), status);
        }
    };

    /**
     * Calls every listener while holding the listeners lock, so addListener on another thread
     * waits until the round finishes.
     */
    private TaskListener.Callback dispatchListener = new TaskListener.Callback() {
        @Override
        public void onTaskUpdate(ChatMessage message, AttachState info, int state) {
            synchronized (listeners) {
                for (TaskListener listener : listeners) {
                    listener.onTaskUpdate(message, info, state);
                }
            }
        }
    };

}
