package app.share;

/**
 * Runs operations on shared items and reports their outcome.
 */
public final class OperationHandler {
    private OperationHandler() {
    }

    /**
     * The outcome of one operation: errorCode 0 is success; code tells what to do next (1: retry);
     * extra and userTag are what the caller passed with the operation.
     */
    public interface Listener {
        void onOperation(int code, String operate, int errorCode, Object extra, Object userTag, OperationInfo operation);

        /** Told when the operation on extra starts. */
        void onOperation(Object extra);
    }
}
