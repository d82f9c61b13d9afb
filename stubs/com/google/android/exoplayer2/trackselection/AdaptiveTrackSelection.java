package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's AdaptiveTrackSelection, for running the app under Robolectric: only
 * its Factory is named. MediaPlayer picks the stream variant itself.
 */
public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        public Factory() {
        }
    }
}
