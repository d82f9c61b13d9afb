package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * Stand-in for ExoPlayer 2's DefaultLoadControl, for running the app under Robolectric. It keeps
 * the buffer thresholds it is given; the stand-in player buffers through Android's MediaPlayer,
 * which sizes its buffers itself.
 */
public class DefaultLoadControl {

    final DefaultAllocator allocator;
    final int minBufferMs;
    final int maxBufferMs;
    final int bufferForPlaybackMs;
    final int bufferForPlaybackAfterRebufferMs;
    final int targetBufferBytes;
    final boolean prioritizeTimeOverSizeThresholds;

    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                              int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs,
                              int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
        this.allocator = allocator;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        this.targetBufferBytes = targetBufferBytes;
        this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
    }
}
