package app.share;

/**
 * Does the work of one task for a SerialTaskScheduler. An exception thrown here is the task's
 * failure, which the scheduler's callback may answer with a retry.
 */
public interface TaskExecutor {

    void execute(Task task) throws Exception;
}
