/*
 * Wraps a request body so that every write OkHttp passes down is counted and reported to a
 * ProgressListener, which can stop the upload by returning false.
 */
package app.share;

import okhttp3.RequestBody;
import java.io.IOException;
import java.io.InterruptedIOException;

class ProgressRequestBody extends RequestBody {

	private final RequestBody body;
	private final ProgressListener listener;
	private okio.BufferedSink bufferedSink;

	ProgressRequestBody(RequestBody body, ProgressListener lis) {
		this.body = body;
		this.listener = lis;
	}

	@Override
	public okhttp3.MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return body.contentLength();
	}

	@Override
	public void writeTo(okio.BufferedSink sink) throws IOException {
		// A new ProgressSink is made on each writeTo, so a repeated write counts from zero again.
		bufferedSink = okio.Okio.buffer(new ProgressSink(sink));
		body.writeTo(bufferedSink);
		// Flushing pushes the bytes still held in the buffer through the counting sink.
		bufferedSink.flush();
	}

	class ProgressSink extends okio.ForwardingSink {
		long bytesWritten = 0;

		ProgressSink(okio.Sink delegate) {
			super(delegate);
		}
		@Override
		public void write(okio.Buffer source, long byteCount) {
			try {
				super.write(source, byteCount);
				bytesWritten += byteCount;
				// bytesWritten grows only after the delegate write succeeds.
				if (!listener.onProgress(bytesWritten))
					throw new InterruptedIOException("stop signal received");
			} catch (Throwable t) {
				// Anything thrown, including the InterruptedIOException, is rethrown unchanged;
				// rethrow lets a checked exception pass through a method that declares none.
				rethrow(t);
			}
		}

		// rethrows checked exceptions without declaring them
		private <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
			throw (T) t;
		}
	}

}
