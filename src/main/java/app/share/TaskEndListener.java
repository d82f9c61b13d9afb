package app.share;

/**
 * Told when a Mars task has ended, with the response it filled and the two result codes the
 * task ended with (error type and error code).
 */
public interface TaskEndListener {
    void onTaskEnd(HttpResponse response, int errorType, int errorCode);
}
