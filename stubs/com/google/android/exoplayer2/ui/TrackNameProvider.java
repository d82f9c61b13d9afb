package com.google.android.exoplayer2.ui;

import com.google.android.exoplayer2.Format;

/**
 * Stand-in for ExoPlayer 2's TrackNameProvider, for running the app under Robolectric: names a
 * track for the track selection views.
 */
public interface TrackNameProvider {

    String getTrackName(Format format);
}
