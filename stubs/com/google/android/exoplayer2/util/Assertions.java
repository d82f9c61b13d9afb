package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2's Assertions, for running the app under Robolectric.
 */
public final class Assertions {

    private Assertions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
