package app.share;

import android.os.SystemClock;

/**
 * One value that expires a fixed time after it was set.
 */
public class TimedCache {
    private final long ttlMs;
    private Object value;
    private long setAt;

    /** valid says whether the first value counts as fresh. */
    public TimedCache(Object value, boolean valid, long ttlMs) {
        this.ttlMs = ttlMs;
        this.value = value;
        this.setAt = valid ? SystemClock.elapsedRealtime() : Long.MIN_VALUE / 2;
    }

    public synchronized Object get() {
        return value;
    }

    public synchronized void set(Object value) {
        this.value = value;
        this.setAt = SystemClock.elapsedRealtime();
    }

    public synchronized boolean isExpired() {
        return SystemClock.elapsedRealtime() - setAt >= ttlMs;
    }
}
