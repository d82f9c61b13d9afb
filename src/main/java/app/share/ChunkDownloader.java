/*
 * Downloads one chunk of a file over HTTP and writes it into place. A worker made by createWorker
 * fetches the URL through the shared OkHttp client, streams the body into the chunk's ChunkFile
 * starting at its offset, and reports progress, success or error to the ChunkCallback. The body
 * must hold exactly chunk.length bytes, and any failure goes to onError and resets the shared
 * client.
 */
package app.share;

import okhttp3.Request;
import okhttp3.Response;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

public final class ChunkDownloader {

	static class ChunkDownloadWorker implements Runnable {
		private FileChunk chunk;
		private String url;
		private ChunkCallback callback;

		private ChunkDownloadWorker(FileChunk chunk, String url, ChunkCallback callback) {
			this.chunk = chunk;
			this.url = url;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				// The current time in milliseconds is appended as a query so that each request URL
				// differs.
				String nurl = url + "?" + System.currentTimeMillis();
				Request request = new Request.Builder().url(nurl).build();
				Response response = HttpClientHolder.getClient().newCall(request).execute();
				if (!response.isSuccessful()) {
					Logger.error("fts.ChunkFileDownloader", "download fail: " +
							request.url().toString() + " : " + response.code() + ": "
							+ response.message());
					response.close();
					throw new Exception("OkHttp Download Failed: " + response.code());
				}
				copyChunk(response.body().byteStream(), chunk, callback);
				callback.onSuccess();
			} catch (Exception e) {
				callback.onError(e);
				// Dropping the client makes the next getClient call build a new one.
				HttpClientHolder.resetClient();
			}

		}

		private void copyChunk(InputStream is, FileChunk chunk, ProgressListener lis)
				throws IOException {
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				// cnt counts the bytes received for this chunk; p is the file position, always
				// chunk.offset + cnt.
				long cnt = 0, p = chunk.offset;
				byte[] buffer = new byte[65536];
				int read;
				while (true) {
					read = bis.read(buffer);
					if (read < 0) {
						break;
					}
					cnt += read;
					// The size is checked before writing, so surplus bytes never reach the file. A
					// short body is detected after the loop.
					if (cnt > chunk.length) {
						throw new ProtocolException("data large than expected chunk size");
					}
					chunk.file.writeAt(p, read, buffer);
					p += read;

					// Progress is the byte count within this chunk, not the file; a false return
					// aborts with InterruptedIOException, which run reports through onError.
					if (!lis.onProgress(cnt))
						throw new InterruptedIOException("stop signal received");
				}
				if (cnt < chunk.length) {
					throw new ProtocolException("data less than expected chunk size");
				}

				if (Logger.debugEnabled) {
					Logger.debug("fts.ChunkFileDownloader", "chunk finished, received bytes: " + cnt);
				}
			} finally {
				StringUtils.closeQuietly(bis);
			}

		}
	}

	public static ChunkDownloadWorker createWorker(FileChunk chunk, String url,
			ChunkCallback callback) {
		return new ChunkDownloadWorker(chunk, url, callback);
	}

}
