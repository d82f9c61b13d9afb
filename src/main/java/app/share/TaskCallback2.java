/*
 * Callback that receives either a finished MarsTask, answered with an int, or an error code.
 */
package app.share;

public interface TaskCallback2 {
    int onTaskResult(MarsTask result);

    void onTaskError(int error);
}
