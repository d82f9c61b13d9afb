package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2's DefaultRenderersFactory, for running the app under Robolectric. There
 * are no renderers to build: Android's MediaPlayer decodes and renders, so this only carries the
 * context the player opens its media with.
 */
public class DefaultRenderersFactory {

    final Context context;

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
