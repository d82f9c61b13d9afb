package com.google.android.exoplayer2;

import android.view.SurfaceView;

import com.google.android.exoplayer2.video.VideoListener;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for ExoPlayer 2's Player, for running the app under Robolectric: the calls the app makes
 * on a player, and the events it listens to.
 */
public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
    int DISCONTINUITY_REASON_SEEK = 1;

    int TIMELINE_CHANGE_REASON_PREPARED = 0;
    int TIMELINE_CHANGE_REASON_DYNAMIC = 2;

    /** Each event has an empty default, so a listener overrides only what it hears. */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }

    /** The video output of a player. */
    interface VideoComponent {

        void setVideoSurfaceView(SurfaceView surfaceView);

        void clearVideoSurfaceView(SurfaceView surfaceView);

        void addVideoListener(VideoListener listener);

        void removeVideoListener(VideoListener listener);
    }

    /** The player's video output, or null when it has none. */
    VideoComponent getVideoComponent();

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void setRepeatMode(int repeatMode);

    void setShuffleModeEnabled(boolean shuffleModeEnabled);

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    void stop(boolean reset);

    void release();

    int getCurrentWindowIndex();

    /** The current window's duration in milliseconds, or C.TIME_UNSET while it is not known. */
    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    int getBufferedPercentage();
}
