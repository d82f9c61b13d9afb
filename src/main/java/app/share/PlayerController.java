package app.share;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Util;

/**
 * Plays a playlist of MediaItems in one player and shows it in one player view at a time: the
 * view follows the player's state (preview, ready, completed, error). The playlist is prepared by
 * setPlaylist(items, index) and prepare(); items added with setPlaylist(items) are appended. With
 * auto play off, playback pauses when an item ends and the next one comes up.
 */
public class PlayerController {

    private static final String TAG = "PlayerController";

    private final DefaultTrackSelector trackSelector;
    private final SimpleExoPlayer player;
    private final List<MediaItem> playlist = new ArrayList<>();
    private ConcatenatingMediaSource mediaSource;
    private PlayerStateView playerView;

    /**
     * Window chosen by setPlaylist, setWindowIndex or seekTo; -1 means the first.
     */
    private int windowIndex = -1;
    private boolean autoPlay = true;
    /**
     * Play-when-ready that the next prepare applies, as loadMedia asked.
     */
    private boolean startPlaying = true;
    /**
     * Play-when-ready before pause(), restored by resume().
     */
    private boolean playWhenReadyBeforePause;
    private boolean prepared;

    public PlayerController(PlayerStateView playerView, PlayerType playerType) {
        Context context = playerView.getContext();
        trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context, 0),
                trackSelector, new DefaultLoadControl(new DefaultAllocator(true, 65536),
                        15000, 30000, 1000, 5000, -1, true));
        player.addListener(stateListener);
        attachView(playerView);
    }

    public void addEventListener(Player.EventListener listener) {
        player.addListener(listener);
    }

    /**
     * Moves the player to the given view; the view takes over the state of the previous one.
     */
    public void attachView(PlayerStateView view) {
        if (view == null || view == playerView) {
            return;
        }
        PlayerState state = PlayerState.IDLE;
        if (playerView != null) {
            state = playerView.getState();
            playerView.setPlayer(null);
        }
        playerView = view;
        view.setPlayer(player);
        view.setState(state);
    }

    public PlayerStateView getPlayerView() {
        return playerView;
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    /**
     * Replaces the playlist and prepares it at startIndex (-1: the first item), from that item's
     * start position; it plays when ready if that item's startPlaying is set.
     */
    public void setPlaylist(List<MediaItem> items, int startIndex) {
        playlist.clear();
        if (items != null) {
            playlist.addAll(items);
        }
        mediaSource = new ConcatenatingMediaSource();
        mediaSource.addMediaSources(buildMediaSources(playlist));
        windowIndex = startIndex;
        int index = Math.max(startIndex, 0);
        startPlaying = index < playlist.size() && playlist.get(index).startPlaying;
        prepare();
    }

    /**
     * Appends the items to the playlist, also while it plays; without a playlist they become it.
     */
    public void setPlaylist(List<MediaItem> items) {
        if (mediaSource == null) {
            setPlaylist(items, -1);
            return;
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        playlist.addAll(items);
        mediaSource.addMediaSources(buildMediaSources(items));
    }

    /**
     * The file of the post about to play: whether the next prepare starts playback.
     */
    public void loadMedia(Post post, FileEntry file, boolean startPlaying, boolean isFromCollection) {
        this.startPlaying = startPlaying;
        Logger.info(TAG, "load " + (file == null ? null : file.getTitle()) + (isFromCollection ? " from collection" : ""));
    }

    /**
     * Prepares the playlist at the chosen window, from its item's start position.
     */
    public void prepare() {
        if (mediaSource == null || playlist.isEmpty()) {
            return;
        }
        int index = Math.min(Math.max(windowIndex, 0), playlist.size() - 1);
        player.prepare(mediaSource);
        player.seekTo(index, Math.max(playlist.get(index).startPosition, 0));
        player.setPlayWhenReady(startPlaying);
        prepared = true;
        if (playerView != null) {
            playerView.setState(PlayerState.IDLE);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    /**
     * The window the player is on.
     */
    public int getCurrentIndex() {
        return player.getCurrentWindowIndex();
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        if (prepared) {
            player.seekTo(windowIndex, positionMs);
        }
    }

    public void pause() {
        playWhenReadyBeforePause = player.getPlayWhenReady();
        player.setPlayWhenReady(false);
    }

    public void resume() {
        if (prepared && playWhenReadyBeforePause) {
            player.setPlayWhenReady(true);
        }
        playWhenReadyBeforePause = false;
    }

    /**
     * Stops and resets the player; prepare() or replay() starts it again.
     */
    public void stop() {
        player.stop(true);
        prepared = false;
        if (playerView != null) {
            playerView.setState(PlayerState.IDLE);
        }
    }

    /**
     * After a failure: prepares again at the current window and position, playing.
     */
    public void retry() {
        if (mediaSource == null) {
            return;
        }
        if (prepared) {
            windowIndex = player.getCurrentWindowIndex();
            if (windowIndex < playlist.size()) {
                playlist.get(windowIndex).startPosition = Math.max(player.getCurrentPosition(), 0);
            }
        }
        startPlaying = true;
        prepare();
    }

    /**
     * Starts playing: prepares when nothing is prepared, else plays the current item from its
     * start after it ended, else resumes it.
     */
    public void replay() {
        if (!prepared) {
            startPlaying = true;
            prepare();
            return;
        }
        if (playerView != null && playerView.getState() == PlayerState.COMPLETED) {
            player.seekTo(player.getCurrentWindowIndex(), 0);
            playerView.setState(PlayerState.READY);
        }
        player.setPlayWhenReady(true);
    }

    public void release() {
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        player.release();
        prepared = false;
    }

    private List<MediaSource> buildMediaSources(List<MediaItem> items) {
        List<MediaSource> sources = new ArrayList<>();
        // The stand-in player reads media itself, so the data source factory is never used.
        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new DataSource() {
                };
            }
        };
        for (MediaItem item : items) {
            Uri uri = isNetworkUrl(item.url) ? Uri.parse(item.url) : Uri.fromFile(new File(item.url));
            // Anything other than HLS is read as a plain media file or stream.
            if (Util.inferContentType(uri) == C.TYPE_HLS) {
                sources.add(new HlsMediaSource.Factory(dataSourceFactory)
                        .setPlaylistParser(new HlsPlaylistParser(null)).createMediaSource(uri));
            } else {
                sources.add(new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri));
            }
        }
        return sources;
    }

    private static boolean isNetworkUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtmp://");
    }

    private final Player.EventListener stateListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playerView == null) {
                return;
            }
            if (playbackState == Player.STATE_READY && playerView.getState() != PlayerState.READY) {
                playerView.setState(PlayerState.READY);
            } else if (playbackState == Player.STATE_ENDED) {
                playerView.setState(PlayerState.COMPLETED);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // The next item came up by itself.
            if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION && !autoPlay) {
                player.setPlayWhenReady(false);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Logger.info(TAG, "playback failed: " + error);
            if (playerView != null) {
                playerView.setState(PlayerState.ERROR);
            }
        }
    };
}
