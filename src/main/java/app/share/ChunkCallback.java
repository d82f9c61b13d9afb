/*
 * Progress, success and error callbacks for one chunk transfer.
 */
package app.share;

public interface ChunkCallback extends ProgressListener {
	void onSuccess();
	void onError(Exception e);
}
