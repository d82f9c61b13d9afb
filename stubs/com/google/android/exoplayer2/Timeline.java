package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's Timeline, for running the app under Robolectric: the windows of the
 * prepared media, one a playlist item, with the duration of each where it is known.
 */
public final class Timeline {

    /** One window of a timeline. */
    public static final class Window {

        private long durationMs = C.TIME_UNSET;

        public Window() {
        }

        /** The duration in milliseconds, or C.TIME_UNSET while it is not known. */
        public long getDurationMs() {
            return durationMs;
        }
    }

    private final long[] durationsMs;

    public Timeline(long[] durationsMs) {
        this.durationsMs = durationsMs.clone();
    }

    public int getWindowCount() {
        return durationsMs.length;
    }

    public Window getWindow(int windowIndex, Window window) {
        window.durationMs = durationsMs[windowIndex];
        return window;
    }
}
