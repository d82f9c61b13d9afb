package app.share;

/**
 * One unit of work that a SerialTaskScheduler runs. A task can be cancelled; a run that fails may
 * be tried again, after the delay the scheduler's callback asks for.
 */
public abstract class Task {

    private volatile boolean cancelled;
    /** Runs of this task that failed so far. */
    private volatile int retryCount;
    /** How long the scheduler waits before the next run, in milliseconds. */
    private volatile long delayMillis;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getRetryCount() {
        return retryCount;
    }

    void onFailed() {
        retryCount++;
    }

    /**
     * The next run of this task starts only after millis have passed.
     */
    public void delay(long millis) {
        delayMillis = millis;
    }

    long takeDelay() {
        long millis = delayMillis;
        delayMillis = 0;
        return millis;
    }
}
