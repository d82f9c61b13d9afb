package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's TrackSelectionArray, for running the app under Robolectric: the
 * tracks chosen per renderer. MediaPlayer chooses its tracks itself, so the stand-in player reports
 * none; the type is named by Player.EventListener.onTracksChanged.
 */
public final class TrackSelectionArray {

    public final int length;

    public TrackSelectionArray() {
        this.length = 0;
    }
}
