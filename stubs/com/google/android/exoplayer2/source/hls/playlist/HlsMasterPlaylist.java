package com.google.android.exoplayer2.source.hls.playlist;

/**
 * Stand-in for ExoPlayer 2's HlsMasterPlaylist, for running the app under Robolectric: only named
 * as the (null) argument of HlsPlaylistParser; playlists are read by MediaPlayer.
 */
public final class HlsMasterPlaylist {

    private HlsMasterPlaylist() {
    }
}
