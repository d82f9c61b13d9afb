/*
 * Downloads records offered by peers into the app's media folder, one at a time, and reports
 * progress and results. enqueue wraps each record in a DownloadTask2 aimed at the media folder and
 * hands it to a serial scheduler. Before each run, the scheduler's callback resolves the peer's
 * host, port and token. It also decides retries on error, and on finish it updates the record's
 * state, the status listener and the media scanner. Download listeners hear progress and
 * completion, while start attaches a control dispatcher to the channel and asks the peer for its
 * list, and stop detaches it.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ControlDownloader implements DownloadController{
    protected Context context;
    private Channel channel;

    /**
     * Guards start and stop so each takes effect only on a change between stopped and started.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    private final List<ControlListeners.DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final List<DownloadItem> tasks = new ArrayList<>();
    private ControlDispatcher controlManager;
    private SerialTaskScheduler downloader;
    private final TaskQueue queue = new TaskQueue();
    /**
     * Links each enqueued record to its task so cancel can reach it.
     */
    private final java.util.Map<DownloadItem, Task> queued = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * May be null; every use checks it first.
     */
    private StatusListener statusListener;


    private SerialTaskScheduler.Callback callback = new SerialTaskScheduler.Callback() {
        @Override
        public boolean prepare(Task task) {
            DownloadTask2 dt = (DownloadTask2)task;
            DownloadItem item = dt.getItem();
            try {
                AppConfig config = PeerConfigLoader.load(item.getDeviceId());
                if (config == null) {
                    throw new DownloadException(1,
                            "record had removed from cache!");
                }
                dt.configure(config.host, config.port, config.token);
            } catch (DownloadException ex) {
                finishTask(task, false, ex);
                return false;
            }

            item.setState(DownloadItem.TaskState.PROCESSING);

            if (statusListener != null) {
                statusListener.update(item.getTitle(), item.getSubtitle(), item.getId(), item.getExtra());
            }

            return true;
        }

        @Override
        public void onProgress(Task task, long count, long total) {
            DownloadTask2 dt = (DownloadTask2)task;
            // Progress of a cancelled task is not passed on to listeners.
            if (dt.isCancelled()) {
                return;
            }

            notifyProgress(dt.getItem(), count, total);
        }

        @Override
        public boolean onError(Task task, Exception ex) {
            // Any exception of another type fails this precondition.
            Preconditions.checkArgument(ex instanceof DownloadException);

            DownloadTask2 dt = (DownloadTask2)task;
            DownloadException dex = (DownloadException)ex;

            int code = dex.getCode();
            // retried at most three times; codes 8, 7 and 5 are never retried
            boolean retry = (dt.getRetryCount() <= 3
                    && code != 8
                    && code != 7
                    && code != 5);
            if (retry) {
                // The wait grows with the retry count, so a retry count of 2 waits 2 × 2000 = 4000
                // ms; true goes with a retry, false with finishing the task as failed.
                dt.delay(dt.getRetryCount() * 2000L);
                return true;
            } else {
                finishTask(task, false, dex);
                return false;
            }
        }

        @Override
        public void onComplete(Task task, int resultCode) {
            DownloadTask2 dt = (DownloadTask2)task;
            Logger.info("ControlChannel", "download task complete");
            // Only the media scan depends on cancellation; the task is still finished as
            // successful.
            if (!dt.isCancelled()) {
                scanMedia(dt);
            }

            finishTask(task, true, null);
        }

        private void finishItemTask(DownloadTask2 dt, boolean success, DownloadException ex) {
            DownloadItem.ItemTask iTask = (DownloadItem.ItemTask)dt.getItem();
            MediaItem2 item = iTask.getMedia();
            // On success the media entry is marked finished, points at the downloaded file's
            // absolute path and keeps the task under "history_record"; on either outcome the task
            // then gets its final state and the error, which is null on success.
            if (success) {
                item.setFinished(true);
                item.setPath(dt.getFile().getFile().getAbsolutePath());

                item.put("history_record", iTask);

                if (statusListener != null) {
                    statusListener.update(iTask.getId(), item.getTitle(), item.getType(), item.getSize());
                    statusListener.setDirection(DownloadItem.Direction.RECEIVE, item.getDate());
                    statusListener.setDirection(DownloadItem.Direction.RECEIVE);
                }
            }

            iTask.setState(success ? DownloadItem.TaskState.COMPLETED
                    : DownloadItem.TaskState.ERROR);
            iTask.setError(ex);

            if (statusListener != null) {
                statusListener.update(iTask.getTitle(), iTask.getSubtitle(), iTask.getId(), iTask.getExtra());
            }
        }

        private void finishCollectionTask(DownloadTask2 dt, boolean success, DownloadException ex) {
            DownloadItem.CollectionTask cTask = (DownloadItem.CollectionTask)dt.getItem();
            CollectionRecord rec = (CollectionRecord)cTask.getRecord();
            // On success the record's root path becomes the downloaded folder's path.
            rec.setRootPath(success ? dt.getFile().getPath() : "");

            cTask.setState(success ? DownloadItem.TaskState.COMPLETED : DownloadItem.TaskState.ERROR);
            cTask.setError(ex);

            if (success) {
                // Links the finished task to the root folder under "history_record", as
                // finishItemTask does for a single media entry.
                rec.getRoot().put("history_record", cTask);
            }

            if (statusListener != null) {
                // Sends the collection's totals first (duration, size, outcome, item count), then
                // the task's display fields.
                statusListener.update(cTask.getId(), rec.getDuration(), rec.getSize(), success, rec.getCount());
                statusListener.update(cTask.getTitle(), cTask.getSubtitle(), cTask.getId(), cTask.getExtra());
                if (success) {
                    statusListener.setDirection(DownloadItem.Direction.RECEIVE, rec.getDate());
                    statusListener.setDirection(DownloadItem.Direction.RECEIVE);
                }
            }
        }

        private void finishTask(Task task, boolean success, DownloadException ex) {
            DownloadTask2 dt = (DownloadTask2)task;
            DownloadItem item = dt.getItem();
            // Records of any other kind skip the state updates and only reach the download
            // listeners.
            if (item instanceof DownloadItem.ItemTask) {
                finishItemTask(dt, success, ex);
            } else if (item instanceof DownloadItem.CollectionTask) {
                finishCollectionTask(dt, success, ex);
            }

            notifyComplete(item, success, ex);
        }

        private void scanMedia(DownloadTask2 task) {
            DownloadItem item = task.getItem();
            // A single item scans just its file; a collection scans the whole media folder.
            if (item.getKind() == DownloadItem.MessageKind.ITEM) {
                CacheFile f = task.getFile();
                if (f == null) {
                    return;
                }

                String path = f.getPath();
                Logger.info("ControlChannel", "send media scan file:"+path);
                MediaItem2 mf = item.getMedia();
                // Only photos, music, videos and files take their declared length as the cached
                // file's size; other types give 0, which leaves the size as it was.
                long size = (mf.getType() == MediaType.PHOTO
                        || mf.getType() == MediaType.MUSIC
                        || mf.getType() == MediaType.VIDEO
                        || mf.getType() == MediaType.FILE) ? mf.getLength() : 0;
                if (size > 0) {
                    f.setSize(size);
                }

                MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            } else if (item.getKind() == DownloadItem.MessageKind.COLLECTION) {
                CacheFile f = CacheFile.fromFile(FileUtils.getMediaDir(context));
                // Above JELLY_BEAN_MR2 (API 18) the folder is passed to the scanner, with a null
                // path when the media folder gives no CacheFile; older releases broadcast
                // ACTION_MEDIA_MOUNTED for the folder instead, ignoring any failure to send.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    String path = null;
                    if (f != null) {
                        path = f.getPath();
                        Logger.info("ControlChannel", "send media scan dir:"+path);
                    }
                    MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
                } else if (f != null) {
                    Logger.info("ControlChannel", "send media scan:"+f.getPath());
                    Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.fromFile(f.getFile()));
                    try {
                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    public ControlDownloader(Context context, Channel channel, StatusListener listener) {
        this.context = context;
        this.channel = channel;
        this.statusListener = listener;

        controlManager = new ControlDispatcher();
        // The scheduler takes its tasks from the queue that enqueue fills, runs each through the
        // executor below and reports to the callback above.
        downloader = new SerialTaskScheduler("PC.ControlDownloader");
        downloader.setCallback(callback);
        downloader.setTaskQueue(queue);
        downloader.setExecutor(new TaskExecutor() {
            @Override
            public void execute(Task task) throws Exception {
                new DownloadItemExecutor().execute((DownloadTask2) task, new TaskScheduler.TaskListener() {
                    @Override
                    public void onTaskProgress(Task t, long total, long completed) {
                        // The executor's listener gives total before completed, so the two are
                        // swapped to match the count, total order of onProgress.
                        callback.onProgress(t, completed, total);
                    }
                });
            }
        });
    }

    public void addListener(ControlListeners.DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Queues the records to be downloaded, one after another, from the peers that offer them
     * into the media folder.
     */
    public void enqueue(List<DownloadItem> records) {
        // Each record is marked WAITING and queued, and the scheduler is woken once for the whole
        // batch.
        for (DownloadItem record : records) {
            tasks.add(record);
            record.setState(DownloadItem.TaskState.WAITING);
            // A ".." step of the offered path is dropped: its folders stay, under the media folder.
            java.io.File target = new java.io.File(FileUtils.getMediaDir(context),
                    record.getName().replaceAll("(^|/)\\.\\.(?=/|$)", "$1"));
            DownloadTask2 task = new DownloadTask2(record, CacheFile.fromFile(target), false, record.getSize());
            queued.put(record, task);
            queue.add(task);
        }
        downloader.schedule();
    }

    /** A queued record is skipped, one being downloaded stops. */
    public void cancel(DownloadItem record) {
        // A record that was never enqueued has no task and is ignored.
        Task task = queued.get(record);
        if (task != null) {
            task.cancel();
        }
    }

    public void start() {
        // A second start while started does nothing.
        if (!started.compareAndSet(false, true)) {
            return;
        }

        // The channel from the constructor must be non-null, or this throws before anything is
        // attached.
        Preconditions.checkNotNull(channel);
        controlManager.attach(channel);

        channel.send(new ListRequest(context, "list"));
    }



    public void stop() {
        // Stopping detaches the dispatcher only; queued and running downloads go on.
        if (!started.compareAndSet(true, false)) {
            return;
        }

        controlManager.detach();
    }

    private void notifyProgress(DownloadItem item, long count, long total) {
        // A listener that throws is skipped so the others still get the event.
        for (ControlListeners.DownloadListener listener : listeners) {
            try {
                listener.onProgress(item, count, total);
            } catch (Exception e) {}
        }
    }

    private void notifyComplete(DownloadItem item, boolean success, DownloadException ex) {
        for (ControlListeners.DownloadListener listener : listeners) {
            try {
                listener.onComplete(item, success, ex);
            } catch (Exception e) {}
        }
    }

}
