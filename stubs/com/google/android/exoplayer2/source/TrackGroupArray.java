package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2's TrackGroupArray, for running the app under Robolectric: the track
 * groups of one renderer or of the playing media.
 */
public final class TrackGroupArray {

    public final int length;
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups.clone();
        this.length = groups.length;
    }

    public TrackGroup get(int index) {
        return groups[index];
    }

    public boolean isEmpty() {
        return length == 0;
    }
}
