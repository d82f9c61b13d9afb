package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2's HlsMediaSource, for running the app under Robolectric: one window,
 * the HLS playlist uri, which MediaPlayer reads and plays itself.
 */
public final class HlsMediaSource implements MediaSource {

    private final Uri uri;

    private HlsMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public List<Uri> getWindowUris() {
        return Collections.singletonList(uri);
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;
        private HlsPlaylistParser playlistParser;
        private int minLoadableRetryCount = 3;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setPlaylistParser(HlsPlaylistParser parser) {
            playlistParser = parser;
            return this;
        }

        public Factory setMinLoadableRetryCount(int count) {
            minLoadableRetryCount = count;
            return this;
        }

        /**
         * ExoPlayer loads through the data source factory, set parser and retry count; this stub
         * ignores all three, keeping only the uri.
         */
        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri);
        }
    }
}
