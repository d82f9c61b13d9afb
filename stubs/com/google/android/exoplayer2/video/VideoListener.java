package com.google.android.exoplayer2.video;

/**
 * Stand-in for ExoPlayer 2's VideoListener, for running the app under Robolectric: hears the size
 * of the video that the player's MediaPlayer decodes.
 */
public interface VideoListener {

    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                    float pixelWidthHeightRatio) {
    }
}
