package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for ExoPlayer 2's MediaSource, for running the app under Robolectric. A source here is
 * only what to play: the media of each of its windows, which the player opens with MediaPlayer.
 */
public interface MediaSource {

    /** The media of each window of this source, in playing order. */
    List<Uri> getWindowUris();
}
