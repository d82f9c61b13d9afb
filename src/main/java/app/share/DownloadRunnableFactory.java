/*
 * Picks the chunk worker by direction: a downloader when isDownload is true, otherwise an
 * uploader, both reporting to the same callback.
 */
package app.share;

public final class DownloadRunnableFactory {

	public static final Runnable create(boolean isDownload,
			FileChunk range, String remoteUrl, ChunkCallback listener) {
		Runnable runnable = isDownload
				? ChunkDownloader.createWorker(range, remoteUrl, listener)
				: ChunkUploader.createWorker(range, remoteUrl, listener);
		return runnable;
	}
}
