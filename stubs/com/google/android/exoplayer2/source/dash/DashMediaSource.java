package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2's DashMediaSource, for running the app under Robolectric: one window,
 * the manifest uri, handed to MediaPlayer, which plays what the device's media stack supports.
 */
public final class DashMediaSource implements MediaSource {

    private final Uri uri;

    private DashMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public List<Uri> getWindowUris() {
        return Collections.singletonList(uri);
    }

    public static final class Factory {

        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;
        private int minLoadableRetryCount = 3;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory,
                       DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public Factory setMinLoadableRetryCount(int count) {
            minLoadableRetryCount = count;
            return this;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri);
        }
    }
}
