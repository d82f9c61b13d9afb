/*
 * Uploads one chunk of a file with an HTTP POST. A worker made by createWorker builds a request
 * body that streams chunk.length bytes from the chunk's ChunkFile. The body is wrapped in
 * ProgressRequestBody and posted through the shared OkHttp client, and success or error is
 * reported to the ChunkCallback.
 */
package app.share;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

public final class ChunkUploader {

	static class ChunkUploadWorker implements Runnable {
		private FileChunk chunk;
		private String url;
		private ChunkCallback callback;

		private ChunkUploadWorker(FileChunk chunk, String url, ChunkCallback callback) {
			this.chunk = chunk;
			this.url = url;
			this.callback = callback;
		}

		private static RequestBody buildBody(final okhttp3.MediaType mediaType,
				final FileChunk chunk, final ChunkCallback callback) {
			return new RequestBody() {

				@Override
				public okhttp3.MediaType contentType() {
					return mediaType;
				}

				@Override
				public long contentLength() {
					// Declares exactly the chunk length, so writeTo must send that many bytes.
					return chunk.length;
				}

				@Override
				public void writeTo(okio.BufferedSink s) throws IOException {
					ChunkFile file = chunk.file;
					long readed = 0;

					long p = chunk.offset;
					byte[] buffer = new byte[65536];
					while (readed < chunk.length) {
						// Each read is capped at what remains of the chunk, so bytes past its end
						// are never sent.
						int read = file.readAt(p, (int) Math.min(chunk.length - readed, buffer.length), buffer);
						// End of file before the chunk is complete means the file is shorter than
						// expected.
						if (read < 0) {
							throw new ProtocolException("data less than expected chunk size");
						}
						s.write(buffer, 0, read);
						readed += read;
						p += read;

						// The same callback also gets counts from the ProgressSink wrapper, so it
						// hears progress from both places.
						if (!callback.onProgress(readed))
							throw new InterruptedIOException("stop signal received");
					}
				}
			};
		}

		@Override
		public void run() {
			try {
				final okhttp3.MediaType octetType = okhttp3.MediaType.parse("application/octet-stream");
				final RequestBody body = buildBody(octetType, chunk, callback);
				final ProgressRequestBody progressRequestBody = new ProgressRequestBody(body,
						callback);
				final Request request = new Request.Builder()
						.url(url).post(progressRequestBody).build();
				// try-with-resources closes the response; a non-2xx status becomes an exception
				// that reaches onError.
				try (final Response response = HttpClientHolder.getClient().newCall(request).execute()) {
					if (!response.isSuccessful()) {
						throw new Exception("OkHttp Upload Failed: " + response.code());
					}
				}
				callback.onSuccess();
			} catch (Exception e) {
				callback.onError(e);
			}

		}

	}

	public static Runnable createWorker(FileChunk chunk, String url, ChunkCallback callback) {
		return new ChunkUploadWorker(chunk, url, callback);
	}

}
