/*
 * Receives each new pipe state; PipeStatusManager implements it.
 */
package app.share;

public interface PipeStatusCallback {
    void onStatusChanged(PipeStatus status);
}
