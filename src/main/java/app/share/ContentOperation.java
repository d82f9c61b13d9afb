package app.share;

/**
 * Checking the state of content chosen for an operation.
 */
public final class ContentOperation {
    private ContentOperation() {
    }

    /** Told how the check of the chosen content goes. */
    public interface Listener {
        void onCheckStateChanged(int state);

        void onCheckFinished();
    }
}
