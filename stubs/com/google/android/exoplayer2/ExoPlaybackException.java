package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's ExoPlaybackException, for running the app under Robolectric: the
 * error a player reports through Player.EventListener.onPlayerError.
 */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
