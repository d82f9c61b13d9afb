/*
 * Listener with one method per pipe state, called by PipeStatusManager.
 */
package app.share;

public interface PipeStatusListener {
    void onClosed();

    void onConnecting();

    void onConnected();

    void onOnline();
}
