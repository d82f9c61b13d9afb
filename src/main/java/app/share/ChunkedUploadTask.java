/*
 * Uploads a file in chunks. Starting opens the file and asks the server, through the shared
 * scheduler, which chunks it already holds and where to send the rest. Each reply marks held
 * chunks in a bitmap saved under progressKey, builds a sub-task for each newly named chunk and
 * queues it on the secondary pool. Sub-task events update chunkProgress and lead to
 * maybeStopUpload, which counts failed prepares, decides whether to stop the whole task and
 * requests more URLs. subTasks holds the chunks in flight, and prepareRunning stops a second
 * prepare request from starting while one is pending.
 */
package app.share;

import android.util.Pair;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChunkedUploadTask extends AbstractTask {
    private static String LOG_TAG = "fts.UploadChunkedFileTransTaskImpl";
    /**
     * Static, so every upload task shares one sender.
     */
    private static final CommandSender scheduler = new CommandSender();
    private TaskPool taskQueue;
    private FileTask taskParams;
    private FileEntry uploadConfig;
    /**
     * Maps a chunk index to its in-flight sub-task, from queueing until onChunkFinished removes
     * it; changes made from callbacks lock on this map.
     */
    Map<Integer, Task2> subTasks;
    private ChunkBitmap progressStore;
    private ChunkFile fileReader;
    /**
     * Built from the file digest and last-modified time plus ".uploadProgress", so the same
     * content and timestamp reuse the saved bitmap.
     */
    private String progressKey;
    private int chunkRetryCount = 0;
    private int fileRetryCount = 0;
    private int prepareTaskId;
    private AtomicBoolean prepareRunning = new AtomicBoolean(false);
    /**
     * Recomputed after each prepare reply; true while the server lists an unfinished chunk that
     * has no sub-task here.
     */
    private boolean serverHaveMoreRemoteUrls = true;
    /**
     * Counts consecutive failing checks in maybeStopUpload; once it passes MAX_PREPARE_RETRIES
     * (3), on the fourth failure, a nonzero error stops the task.
     */
    private int continuousPrepareRetryCount = 0;
    private static int MAX_PREPARE_RETRIES = 3;
    private ChunkProgress chunkProgress;
    private Callbacks.Callback eventListener = new Callbacks.Callback() {

        @Override
        public void onStart(Object key) {
        }

        @Override
        public void onProgress(Object key, long current) {
            // The key is the chunk index; the chunk's byte count is recorded before the new total
            // is reported.
            final int chunk = (Integer) key;
            chunkProgress.record(chunk, current);
            reportProgress(chunkProgress.getTransferred());
        }

        @Override
        public void onPause(Object key) {

        }

        @Override
        public void onResume(Object key) {
            // Resume events are routed here with the chunk index as the key.
            onChunkFinished((Integer) key);
        }

        @Override
        public void onSuccess(Object key) {

        }

        @Override
        public void onFailure(Object key) {

        }

    };

    @Override
    public void init(Object key, String infoId, TransferTask2 info, Callbacks.Callback listener) {
        super.init(key, infoId, info, listener);
        taskQueue = TaskFactoryHolder.getFactory().getSecondaryPool();
        Preconditions.checkArgument(info instanceof FileTask);
        taskParams = (FileTask) getDetail();
        uploadConfig = taskParams.file;

        subTasks = new HashMap<Integer, Task2>();
        progressKey = FilePaths.buildKey(uploadConfig.getMd5(), taskParams.lastModified)
                + ".uploadProgress";
        // The bitmap is sized from the file length and chunk size and filled from the saved
        // record, so chunks finished in an earlier run count from the start.
        progressStore = new ChunkBitmap(uploadConfig.getLength(), uploadConfig.getCutSize());
        progressStore.loadFrom(progressKey);
        // Saved bytes are restored only while chunkProgress is null, so calling init again keeps
        // the counters already in memory.
        if (chunkProgress == null) {
            final long max = progressStore.getDownloadedBytes();
            if (max > 0) {
                restoreProgress(max);
            }
            chunkProgress = new ChunkProgress(uploadConfig.getLength(), max);
        }
        Preconditions.checkNotNull(uploadConfig);
        Preconditions.checkNotEmpty(uploadConfig.getPath());
    }

    @Override
    public int onStarting() {
        super.onStarting();
        Preconditions.checkNotNull(uploadConfig.getMd5(),
                "someone must make sure file digest is ready before start upload");
        // Returns 0 on success; returns 1 if opening the file or sending the first prepare request
        // throws, and the exception is only logged.
        int errorCode = 1;
        try {
            fileReader = new ChunkFile(taskParams.file.getPath());
            fileReader.openRead();
            prepareRemoteUrls(true);
            errorCode = 0;
        } catch (Exception e) {
            Logger.debug(LOG_TAG, "" + e);
        }
        return errorCode;
    }

    @Override
    public boolean onStopping() {
        super.onStopping();
        boolean ok = false;
        if (prepareTaskId > 0) {
            scheduler.dispatchEvent(prepareTaskId);
        }
        prepareRunning.set(false);
        prepareTaskId = 0;
        // Returns true only when no sub-task is in flight; otherwise the queued sub-tasks are
        // removed from the pool and false is returned.
        if (subTasks.isEmpty()) {
            ok = true;
        } else {
            taskQueue.removeTasks(toTaskList(subTasks.values()));
        }
        return ok;
    }

    @Override
    public void onStopped() {
        super.onStopped();
        try {
            // Exceptions from close are ignored so that the reader and the sub-task map are still
            // cleared.
            fileReader.close();
        } catch (Exception e) {
            // ignore
        }
        fileReader = null;
        subTasks.clear();
    }

    @Override
    public void doStart() {
        Preconditions.unreachable("impossible");
    }

    private void prepareRemoteUrls(final boolean isFirstTime) {
        boolean shouldPrepare = false;
        if (!isStopping() && !isStopped()) {
            // A request goes out on the first call, when no chunk is in flight, or when the pool
            // is active and the server still lists unassigned chunks; none goes out once stopping
            // has begun.
            if ((isFirstTime || subTasks.isEmpty()
                    || (taskQueue.isActive() && serverHaveMoreRemoteUrls))) {
                shouldPrepare = prepareRunning.compareAndSet(false, true);
            }
        }
        if (Logger.debugEnabled) {
            Logger.debug(LOG_TAG, "shouldPrepareMoreRemoteUrls: " + shouldPrepare + " <- isFirstTime = " + isFirstTime);
        }
        if (shouldPrepare) {
            prepareTaskId = scheduler.sendFile(uploadConfig, new TaskEndListener() {

                @Override
                public void onTaskEnd(HttpResponse httpResponse, int result, int errorCode) {
                    // The id and flag are cleared before the reply is handled, so the
                    // prepareRemoteUrls call that follows from handling can start the next
                    // request.
                    prepareTaskId = 0;
                    prepareRunning.set(false);
                    handlePrepareResult(httpResponse, result, errorCode, isFirstTime);
                }
            });
        }
    }

    private final void handlePrepareResult(HttpResponse httpResponse, int result, int errorCode,
            boolean isFirstTime) {
        Pair<UploadResponse, Integer> pair = ResponseParser.parseManifestResponse(httpResponse, uploadConfig);
        UploadResponse cookies = pair.first;
        if (cookies != null) {
            // On the first reply the counters are cleared and rebuilt only from the chunks the
            // server reports as held.
            if (isFirstTime) {
                chunkProgress.clear();
            }
            recordCompletedChunks(cookies, uploadConfig, chunkProgress);
            Map<Integer, String> remoteUrls = new HashMap<Integer, String>();
            ResponseParser.collectManifestUrls(cookies, remoteUrls);
            LinkedHashMap<Integer, Task2> newTasks = new LinkedHashMap<Integer, Task2>();
            createSubTasks(subTasks, remoteUrls, eventListener, newTasks);
            // New tasks are built outside the lock and added only if the task is not stopping, so
            // a stop during parsing leaves them unqueued.
            synchronized (subTasks) {
                if (!isStopping()) {
                    subTasks.putAll(newTasks);
                    taskQueue.addTasks(toTaskList(newTasks.values()));
                }
            }
            // Checked against subTasks after the merge, so chunks just queued do not count as
            // missing.
            serverHaveMoreRemoteUrls = hasMissingChunks(cookies.chunkStates(), subTasks);
        }
        // Server status 3 means the whole file is present; on the first reply this ends the task
        // at once with state 3 and deletes the saved bitmap.
        final boolean fileReady = (cookies != null && (cookies.status == 3));
        if (fileReady && isFirstTime) {
            Logger.info(LOG_TAG, "report file upload succeed immediately. task:" + this.toString());
            stopWithReason(3, 0);
            progressStore.deleteFile(progressKey);
        } else {
            maybeStopUpload(fileReady, pair.second);
        }
    }

    private void onChunkFinished(int chunkIndex) {
        final Task2 noneWaitingTask;
        synchronized (subTasks) {
            noneWaitingTask = subTasks.get(chunkIndex);
            subTasks.remove(chunkIndex);
            taskQueue.startTask(noneWaitingTask);
        }
        // Result code 3 means the chunk is uploaded; any other result resets its bytes to 0 and
        // sets serverHaveMoreRemoteUrls so that the next prepare asks again.
        if (noneWaitingTask.getResultCode() != 3) {
            chunkProgress.record(chunkIndex, 0);
            if (Logger.debugEnabled) {
                Logger.info(LOG_TAG, "chunk upload failed, reset mServerHaveMoreNewRemoteUrls chunk:" + chunkIndex);
            }
            serverHaveMoreRemoteUrls = true;
        } else {
            chunkProgress.record(chunkIndex, noneWaitingTask.getTotalBytes());
            reportProgress(chunkProgress.getTransferred());
        }
        // Success passes error 0; a failure passes the sub-task's result detail as the error code.
        maybeStopUpload(
                false, noneWaitingTask.getResultCode() == 3 ? 0
                        : noneWaitingTask.getResultDetail());
    }

    private void maybeStopUpload(boolean isWeKnowServerFileReady, int errorCode) {
        boolean shouldNotifyThatWeStopped = false;
        final boolean uploadPrepareFailed = (!isWeKnowServerFileReady && (errorCode == 12 || errorCode == 13));
        final boolean fileTransFailed = (errorCode == 1 || errorCode == 4);
        final boolean noOtherTaskRunning = subTasks.isEmpty();
        // Example: error 12 with no sub-task running raises the count, and a later call with error
        // 0 resets it, so only consecutive failures reach the limit.
        final boolean prepareFailed = noOtherTaskRunning && (uploadPrepareFailed || fileTransFailed);
        if (prepareFailed) {
            continuousPrepareRetryCount++;
        } else {
            continuousPrepareRetryCount = 0;
        }
        final boolean maybeBadCookieOrNoNetwork = continuousPrepareRetryCount > MAX_PREPARE_RETRIES;
        if (Logger.debugEnabled) {
            Logger.debug(LOG_TAG, "Prepare check: shouldForceRetryPrepare?= " + prepareFailed + " <- noOtherTaskRunning? = "
                    + noOtherTaskRunning + " <- fileTransFailed? = " + fileTransFailed + " <- uploadPrepareFailed?: "
                    + uploadPrepareFailed + " mContinusPrepareRetryCount: " + continuousPrepareRetryCount);
        }
        // Stops on a ready file, on a nonzero error after more than 3 consecutive failures, or
        // when the file or chunk retry counters reach 10 or 100.
        final boolean shouldStopWholeTask = (isWeKnowServerFileReady
                || (errorCode != 0 && maybeBadCookieOrNoNetwork) || fileRetryCount >= 10
                || chunkRetryCount >= 100);
        if (Logger.debugEnabled) {
            Logger.debug(LOG_TAG, "shouldStopWholeTask？= " + shouldStopWholeTask + " <- isWeKnowServerFileReady = "
                    + isWeKnowServerFileReady + ", errorCode = " + errorCode);
        }
        if (shouldStopWholeTask) {
            stopWithReason(isWeKnowServerFileReady ? 3 : 4,
                    isWeKnowServerFileReady ? 0 : errorCode);
            if (isWeKnowServerFileReady) {
                progressStore.deleteFile(progressKey);
            }
        }
        // notify only once no prepare request and no sub task is still running
        if (isStopping()) {
            shouldNotifyThatWeStopped = (!prepareRunning.get() && allStopped(subTasks.values()));
            if (Logger.debugEnabled) {
                Logger.debug(LOG_TAG, "shouldNotifyThatWeStopped: " + shouldNotifyThatWeStopped);
            }
            if (shouldNotifyThatWeStopped) {
                notifyStopped();
            }
        }
        // Each pass ends by asking for more URLs; prepareRemoteUrls does nothing once stopping has
        // begun.
        prepareRemoteUrls(false);
    }

    private void createSubTasks(Map<Integer, Task2> filerList,
            Map<Integer, String> prepared,
            Callbacks.Callback listener,
            LinkedHashMap<Integer, Task2> newTasks) {
        if (Logger.debugEnabled) {
            Logger.debug(LOG_TAG, "Entered createSubTasks(), remoteUrls.size: " + prepared.size());
        }
        for (Map.Entry<Integer, String> entry : prepared.entrySet()) {
            final int chunk = entry.getKey();
            // Indexes already in flight are skipped, so a reply that repeats one does not create a
            // second sub-task.
            if (filerList.containsKey(chunk)) {
                if (Logger.debugEnabled) {
                    Logger.info(LOG_TAG, "Task exists or succeed, continue; index:" + chunk);
                }
            } else {
                Task2 task = createSubTask(chunk, entry.getValue(), listener);
                newTasks.put(chunk, task);
            }
        }
    }

    private Task2 createSubTask(int index, String url, Callbacks.Callback listener) {
        final long chunkByteLength = ChunkMath.chunkLength(uploadConfig.getLength(),
                uploadConfig.getCutSize(), index);
        // The chunk starts at cutSize times index: with a cut size of 1000, index 2 starts at byte
        // 2000, and its length comes from ChunkMath.
        final FileChunk chunk = new FileChunk(fileReader, uploadConfig.getCutSize() * index, chunkByteLength);
        ChunkTask actualTask = new ChunkTask(taskParams.isDownload, uploadConfig, chunk, url, index);
        // The sub-task id is this task's name followed by the index in parentheses, as in
        // "name(2)".
        String subId = getName() + "(" + String.valueOf(index) + ")";
        Task2 task = TaskFactoryHolder.getFactory().createTask(index, subId, actualTask, listener);
        if (Logger.debugEnabled) {
            Logger.info(LOG_TAG, "new task created: " + index + " -> " + url);
        }
        return task;
    }

    private void recordCompletedChunks(UploadResponse info, FileEntry config, ChunkProgress result) {
        for (Map.Entry<Integer, String> entry : info.chunkStates().entrySet()) {
            int chunk = entry.getKey();
            // Byte.parseByte throws NumberFormatException on status text that is not numeric.
            byte status = Byte.parseByte(entry.getValue());
            // status 3: the server already holds this chunk
            if (status == 3) {
                progressStore.setChunk(chunk, true);
                result.record(chunk, ChunkMath.chunkLength(config.getLength(), config.getCutSize(), chunk));
            }
        }
        // The bitmap is saved after every reply so progress survives a restart.
        progressStore.saveTo(progressKey);
    }

    private static boolean hasMissingChunks(Map<Integer, String> prepared, Map<Integer, Task2> others) {
        int missing = 0;
        for (Map.Entry<Integer, String> entry : prepared.entrySet()) {
            int index = entry.getKey();
            int status = Byte.parseByte(entry.getValue());
            if (status != 3 && !others.containsKey(index)) {
                if (Logger.debugEnabled) {
                    Logger.debug(LOG_TAG, "server says block " + index + " is missing and we are not working on it yet");
                }
                missing++;
            }
        }
        // True if at least one listed chunk lacks status 3 and has no sub-task here.
        return missing > 0;
    }

    @Override
    public String toString() {
        // Allows for a null map when this runs before init.
        return super.toString()
                + "{ tasks = " + (subTasks != null ? subTasks.size() : 0) + " }";
    }

}
