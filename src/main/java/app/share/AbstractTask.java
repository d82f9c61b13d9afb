/*
 * Declares a TransferTask3 subtype whose implementations must supply doStart.
 */
package app.share;

public abstract class AbstractTask extends TransferTask3 {
	public abstract void doStart();
}
