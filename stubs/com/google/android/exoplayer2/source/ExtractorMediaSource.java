package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2's ExtractorMediaSource (plain media files and streams), for running the
 * app under Robolectric: one window, played from its uri by MediaPlayer.
 */
public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;
    private final int minLoadableRetryCount;

    private ExtractorMediaSource(Uri uri, int minLoadableRetryCount) {
        this.uri = uri;
        this.minLoadableRetryCount = minLoadableRetryCount;
    }

    @Override
    public List<Uri> getWindowUris() {
        return Collections.singletonList(uri);
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;
        private int minLoadableRetryCount = 3;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setMinLoadableRetryCount(int count) {
            minLoadableRetryCount = count;
            return this;
        }

        /**
         * ExoPlayer loads through the data source factory and retries failed loads; this stub
         * ignores both, keeping only the uri.
         */
        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, minLoadableRetryCount);
        }
    }
}
