package com.google.android.exoplayer2.source.hls.playlist;

/**
 * Stand-in for ExoPlayer 2's HlsPlaylistParser, for running the app under Robolectric. Playlists
 * are read by MediaPlayer here, so nothing is parsed in Java; a null master playlist means the
 * playlist is parsed on its own.
 */
public final class HlsPlaylistParser {

    private final HlsMasterPlaylist masterPlaylist;

    public HlsPlaylistParser(HlsMasterPlaylist masterPlaylist) {
        this.masterPlaylist = masterPlaylist;
    }
}
