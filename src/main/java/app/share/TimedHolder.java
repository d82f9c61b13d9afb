/*
 * Pairs a value with the uptime at creation and reports whether a given number of milliseconds has
 * passed since then.
 */
package app.share;

import android.os.SystemClock;

public class TimedHolder<Z> {

    long startTime = SystemClock.uptimeMillis();

    Z value;

    TimedHolder(Z value) {
        this.value = value;
    }

    boolean hasElapsed(long duration) {
        long currentTime = SystemClock.uptimeMillis();
        return currentTime - startTime >= duration;
    }
}
