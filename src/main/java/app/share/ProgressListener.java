package app.share;

/**
 * The argument is a running total of bytes, not a delta.
 */
interface ProgressListener {
	// return false to stop the transfer
	boolean onProgress(long readed);
}
