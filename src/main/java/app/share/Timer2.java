package app.share;

import android.os.SystemClock;

/**
 * Measures how long a piece of work takes and logs it under the timer's tag: start names the
 * work, split logs the time since the previous split, finish/stop log the total.
 */
public class Timer2 {

    private final String tag;
    private String name = "";
    private long startTime;
    private long lastSplit;
    private long stopTime;

    public Timer2(String tag) {
        this.tag = tag;
    }

    public Timer2 start(String name) {
        this.name = name;
        startTime = SystemClock.elapsedRealtime();
        lastSplit = startTime;
        stopTime = 0;
        return this;
    }

    public void split(String step) {
        long now = SystemClock.elapsedRealtime();
        Logger.debug(tag, name + ": " + step + " +" + (now - lastSplit) + " ms");
        lastSplit = now;
    }

    public void stop() {
        stopTime = SystemClock.elapsedRealtime();
        Logger.debug(tag, name + ": total " + (stopTime - startTime) + " ms");
    }

    public void finish() {
        stop();
    }

    /** Milliseconds from start to stop, or to now while running. */
    public long getElapsed() {
        return (stopTime != 0 ? stopTime : SystemClock.elapsedRealtime()) - startTime;
    }
}
