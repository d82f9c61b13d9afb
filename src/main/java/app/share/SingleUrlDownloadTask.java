/*
 * Transfers one chunk with a single URL on the primary thread pool. A download ends with reason 3
 * once the worker succeeds. An upload then reports the chunk's state through the shared command
 * queue and ends on that request's HTTP status.
 */
package app.share;

import java.net.HttpURLConnection;
import java.util.concurrent.Future;

import app.share.Callbacks.Callback;

/**
 * Download / Upload a chunk with single url
 * @see ChunkedFileDownloadTask
 */
public final class SingleUrlDownloadTask extends Task2 {
	private static final CommandSender sharedQueue = new CommandSender();
	private ChunkTask params;
	private Future<?> future2;
	private int requestId;

	@Override
	public void init(Object taskKey, String taskName, TransferTask2 params, Callback callback) {
		super.init(taskKey, taskName, params, callback);
		Preconditions.checkState(params instanceof ChunkTask);
		this.params = (ChunkTask)params;
	}

	@Override
	public int onStarting() {
		super.onStarting();
		Runnable runnable = DownloadRunnableFactory.create(params.isDownload, params.range, params.remoteUrl, callback);
		future2 = ThreadPools.getPrimaryPool().submit(runnable);
		return 0;
	}

	@Override
	public boolean onStopping() {
		super.onStopping();
		if (future2 != null) {
			// Interrupts the worker if it is running and hands any outstanding state request back
			// to the queue; this stop always finishes immediately.
			future2.cancel(true);
		}
		future2 = null;
		if (requestId > 0) {
			sharedQueue.dispatchEvent(requestId);
		}
		requestId = 0;
		return true;
	}

	private final ChunkCallback callback = new ChunkCallback() {

		@Override
		public boolean onProgress(long downloaded) {
			reportProgress(downloaded);
			return !isStopping();
		}

		@Override
		public void onSuccess() {
			reportProgress(getTotalBytes());
			doStart();
			Reporter.report(params, true);
		}

		@Override
		public void onError(Exception error) {
			// A worker error ends the task with reason 4 and error 1, and is reported as failed.
			stopAndNotify(4, 1);
			Reporter.report(params, false);
		}
	};

	private void doStart() {
		if (params.isDownload) {
			stopAndNotify(3, 0);
		} else {
			requestDownload();
		}
	}

	private void requestDownload() {
		ChunkTask realParams = (ChunkTask) getDetail();
		requestId = sharedQueue.setFileState(realParams.file, realParams.chunkIndex,
				new TaskEndListener() {
					@Override
					public void onTaskEnd(HttpResponse response,
							int succeedCount, int totalCount) {
						requestId = 0;
						// HTTP 200 ends the task with reason 3 and error 0; any other status ends
						// it with reason 4 and error 4.
						boolean isSucceed = response.statusCode == HttpURLConnection.HTTP_OK;
						int state = isSucceed ? 3 : 4;
						int error = isSucceed ? 0 : 4;
						stopAndNotify(state, error);
					}
				});
	}
}
