/*
 * Runs one download task. Dynamic app tasks go to downloadDynamicApp; every other task gets a
 * Downloader, or a TsvDownloader for segmented video, that writes into a cache file. Progress
 * reaches the task and the listener through the Downloader callbacks. Once the download completes,
 * the cache file is renamed or copied onto the target file. After a run with no exception, the
 * task stats are filled from the downloader. When nothing was transferred, the task status records
 * which kind of channel to restart on.
 */
package app.share;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DownloadItemExecutor extends TaskScheduler {
	@Override
	void execute(final DownloadTask2 task, final TaskListener listener) throws DownloadException {
		// A positive resume offset moves the task's position before any downloader is built.
		if (task.resumeOffset > 0) {
			task.seekTo(task.resumeOffset);
		}

		// Thumbnails of dynamic tasks still take the single-file path below.
		if (!task.isThumbnail() && task instanceof DownloadTask2.DynamicDownloadTask) {
			Logger.info("Task.Scheduler.Download.Executor.Item", "should download dynamic app!");
			downloadDynamicApp((DownloadTask2.DynamicDownloadTask) task, listener);
			return;
		}

		final CacheFile targetFile = task.getTargetFile();
		boolean enableRename = targetFile.supportsRename();
		Logger.info("Task.Scheduler.Download.Executor.Item", "is current task support rename method ?," + enableRename);

		final DownloadItem item = task.getItem();
		final CacheFile cacheFile = task.getCacheFile();
		Logger.info("Task.Scheduler.Download.Executor.Item", "Target file, is thumbnail::" + task.isThumbnail() + ", cacheFilePath:" + cacheFile.getPath());

		final Protocol protocol = getProtocol(task);
		// HttpProtocol counts as the S channel and any other protocol as T, recorded only for
		// non-thumbnail items.
		final boolean isT2 = protocol instanceof HttpProtocol;
		if (!task.isThumbnail()) {
			item.protocolType = isT2 ? "S" : "T";
		}

		Logger.info("Task.Scheduler.Download.Executor.Item", "remote path = " + item.getRemotePath() + "; Downloader cacheLength = " + cacheFile.getLength());


		Downloader downloader = null;
		if (!task.isThumbnail()) {
			// Segmented video uses a TsvDownloader on the resolved path, and an IOException while
			// setting it up ends the task with error code 12.
			if (item.getContent().getType() == MediaType.VIDEO && DrmUtils.isTsSegmented(((VideoItem) item.getContent()).getCachePath(), item.getRemotePath(), item.getContent().getId())) {
				try {
					String remotePath = DrmUtils.resolveTsPath(item.getRemotePath());
					downloader = new TsvDownloader(task.buildRequest(isT2), cacheFile, !task.isThumbnail(), new SegmentSpec(1, remotePath));
					Logger.info("Task.Scheduler.Download.Executor.Item", "TSVDownloader");

				} catch (IOException e1) {
					Logger.error("Task.Scheduler.Download.Executor.Item", "IO Exception Downloader ", e1);
					ErrorReporter.report(AppContext.get(), task.getTargetFile(), e1, "item_tsvdl");
					throw new DownloadException(12, "create cache file failed!");
				}
			} else {
				downloader = new Downloader(task.buildRequest(isT2), cacheFile, !task.isThumbnail());
				Logger.info("Task.Scheduler.Download.Executor.Item", "Downloader");
			}
		} else {
			downloader = new Downloader(task.buildRequest(isT2), cacheFile, !task.isThumbnail());
			Logger.info("Task.Scheduler.Download.Executor.Item", "Downloader");
		}
		task.setDownloadedLength(downloader.getDownloadedLength());
		// Kept to measure how many bytes this run added, for both the restart check and the stats.
		long bytesBeforeDownloading = downloader.getDownloadedLength();
		try {
			// Resumption is turned off for stream protocols when the global flag is set; otherwise
			// the task decides.
			boolean resumable = DownloadTask2.streamResumeDisabled && protocol instanceof StreamProtocol ? false : task.isResumable();
			downloader.download(protocol, task, new Downloader.DownloadListener() {

				@Override
				public void onProgress(String name, long downloadedLength, long fileSize) {
					task.setDownloadedLength(downloadedLength);
					task.refresh();
					listener.onTaskProgress(task, fileSize, downloadedLength);
				}

				@Override
				public void onFinish(String filename, boolean success) {
					if (!success) {
						return;
					}
					// On success the task is set to its full length, so the last progress report
					// equals the total.
					task.setDownloadedLength(task.getTotalLength());
					task.refresh();
					listener.onTaskProgress(task, task.getTotalLength(), task.getTotalLength());
				}

				@Override
				public void onStart(String filename, long start, long end) {
					//do nothing
				}
			}, resumable);
		} finally {
			// The finally block also runs when download throws, so a completed cache file is still
			// moved onto the target in that case.
			if (downloader.isCompleted()) {
				boolean renamed;
				if (enableRename) {
					renamed = cacheFile.renameTo(targetFile);
				} else {
					renamed = cacheFile.renameTo(targetFile.getName());
				}
				// If the rename fails a copy is tried, and copy errors are ignored because the
				// existence check below decides the outcome.
				if (!renamed) {
					Logger.warn("Task.Scheduler.Download.Executor.Item", "rename cache to " + task.getTargetFile() + " failed!");
					try {
						FileUtils.copy(cacheFile, task.getTargetFile());
					} catch (Exception ignored) {
					}
				}
				if (!task.getTargetFile().exists()) {
					Logger.warn("Task.Scheduler.Download.Executor.Item", task.getTargetFile().getPath() + " is not exist!");
					ErrorReporter.report(AppContext.get(), task.getTargetFile(), null, "item_fileexist");
					throw new DownloadException(12, "rename or copy failed!", "rename or copy failed!");
				}
			} else {
				// Nothing was transferred: mark the task for a restart on the same kind of channel
				long bytesAfterDownloading = downloader.getDownloadedLength();
				if (bytesAfterDownloading == bytesBeforeDownloading) {
					task.setStatus(isT2 ? DownloadTask2.TaskStatus.STP : DownloadTask2.TaskStatus.TCP);
				}
			}
		}

		// Reached only when no exception escaped, so a failed run leaves the stats unchanged.
		task.stats.downloadedBytes += task.getDownloadedLength() - bytesBeforeDownloading;
		task.stats.connectTime = downloader.getStats().connectTime;
		task.stats.responseTime = downloader.getStats().responseTime;
		task.stats.transferTime = downloader.getStats().transferTime;
		task.stats.retryCount = downloader.getStats().retryCount;
		task.stats.averageSpeed = downloader.getStats().averageSpeed;
		task.stats.protocolClass = protocol.getClass();
	}

	private void downloadDynamicApp(DownloadTask2.DynamicDownloadTask task, TaskListener listener) throws DownloadException {
		CacheFile targetFile = task.getTargetFile();
		if (!targetFile.exists()) {
			targetFile.create();
		}

		final DownloadItem item = task.getItem();
		final Protocol protocol = getProtocol(task);
		final boolean isT2 = protocol instanceof HttpProtocol;
		item.protocolType = isT2 ? "S" : "T";

		// Each extra suffix is fetched as its own .apk file, and the appended empty suffix comes
		// last as base.apk.
		List<String> suffixes = new ArrayList<String>(task.getExtraSuffixes());
		suffixes.add("");

		for (final String suffix : suffixes) {
			DownloadException exception = null;
			boolean isCompleted = false;
				CacheFile cacheFile = CacheFile.create(targetFile, TextUtils.isEmpty(suffix) ? "base.apk" : suffix + ".apk");
				// Each attempt builds its request from the task's current downloaded length, so it
				// starts after the parts already counted.
				for (int i = 0; i < 3; i++) { // retry three times when download failed
					Downloader downloader = new Downloader(task.buildRequest(isT2, suffix, task.getDownloadedLength()), cacheFile, true);
					try {
						downloader.download(protocol, task, new Downloader.DownloadListener() {
							// Holds the start offset from onStart, which is added to the task's
							// downloaded length once this part succeeds.
							private long offset = 0;

							@Override
							public void onStart(String name, long offset, long downloadedLength) {
								this.offset = offset;
							}

							@Override
							public void onProgress(String name, long downloadedLength, long fileSize) {
								// Progress is the bytes from earlier parts plus this part's bytes,
								// measured against the task total.
								listener.onTaskProgress(task, task.getTotalLength(), task.getDownloadedLength() + downloadedLength);
							}

							@Override
							public void onFinish(String name, boolean success) {
								if (!success) {
									return;
								}
								task.setDownloadedLength(task.getDownloadedLength() + offset);
								listener.onTaskProgress(task, task.getTotalLength(), task.getDownloadedLength());
							}
						}, task.isResumable());
					} catch (DownloadException e) {
						exception = e;
					} catch (Exception e) {
						exception = new DownloadException(0, e);
					} finally {
						isCompleted = downloader.isCompleted();
						// a completed file counts as success even if the download call failed
						if (isCompleted) {
							break;
						}
					}
				}
				
			// After three failed attempts the whole target is deleted and the last error, or a
			// generic code 0 error, is thrown, so later suffixes are never tried.
			if (!isCompleted) {
					Logger.info(
							"Task.Scheduler.Download.Executor.Item",
							"Download dynamic app failed! exception:" +
							(exception == null ? "unknown failed!" : exception.getMessage()));
					FileUtils.delete(targetFile);
					throw exception == null ? new DownloadException(0, "unknown error!") : exception;
			}
		}

		// Final full-length report, sent once every part has completed.
		listener.onTaskProgress(task, task.getTotalLength(), task.getTotalLength());
	}
}
