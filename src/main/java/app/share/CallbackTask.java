/*
 * Abstract TransferTask3 that also receives progress callbacks and chunk listener events.
 */
package app.share;

public abstract class CallbackTask extends TransferTask3 implements
		ProgressListener2.ProgressCallback, ChunkListener {
}
