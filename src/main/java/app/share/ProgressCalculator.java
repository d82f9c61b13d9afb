package app.share;

/**
 * Seek targets of the video progress gesture.
 */
public final class ProgressCalculator {
    private ProgressCalculator() {
    }

    /**
     * The position percent (of the whole duration, negative to go back) away from start, kept
     * within 0 and duration.
     */
    public static long calculateSeekPosition(int percent, long start, long duration) {
        long target = start + duration * percent / 100L;
        return Math.max(0L, Math.min(duration, target));
    }
}
