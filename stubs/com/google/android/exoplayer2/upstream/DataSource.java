package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's DataSource, for running the app under Robolectric. The stand-in
 * player reads media through MediaPlayer, so a data source is only named by the source factories.
 */
public interface DataSource {

    interface Factory {

        DataSource createDataSource();
    }
}
