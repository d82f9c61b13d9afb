/*
 * Drives one ExoPlayer instance over a playlist of MediaItem objects, turning public calls into
 * queued action messages that PlayerHandler runs one at a time, and mapping ExoPlayer's callbacks
 * onto its own PlayerState machine. initialize() must come first: it creates the player and the
 * HandlerThread whose liveness decides whether postMessage queues anything, while both
 * PlayerHandler and mUiHandler are bound to the main looper. Each prepare builds one MediaSource
 * per item into a ConcatenatingMediaSource kept in step with currentPlaylist. currentMediaItem, an
 * element of that playlist, carries the seek target, start flag, last reported position and
 * duration. Outcomes reach the three listener interfaces through runnables posted to the main
 * thread, and once the player is ready a self-reposting 500 ms message reports position and
 * buffering.
 */
package app.share;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayerController {

    private static String TAG = "MediaPlayer.Exo";

    /**
     * Message codes handled by PlayerHandler; because postMessage removes pending messages with
     * the same code before sending, at most one message of each kind waits in the queue at a time.
     */
    private final int ACTION_CREATE = 0;
    private final int ACTION_RELEASE = 1;
    private final int ACTION_PREPARE = 2;
    private final int ACTION_START = 3;
    private final int ACTION_PAUSE = 4;
    private final int ACTION_STOP = 5;
    private final int ACTION_SEEK_TO = 6;
    private final int ACTION_RESUME = 7;
    private final int ACTION_SET_VOLUME = 8;
    private final int ACTION_SCHEDULE_PROGRESS = 9;

    /**
     * Retry count handed to every source factory in buildMediaSource. buildLoadControl, which runs
     * inside createPlayer, may replace it with min_retry_count, and sources are only built after a
     * player exists, so each built source sees the configured value.
     */
    private int mRetryCount = 6;

    private SimpleExoPlayer mPlayer;
    private DefaultTrackSelector mTrackSelector;
    private PlayerType mContentType;
    private ConcatenatingMediaSource mMediaSourceList;
    /**
     * Last requested volume on a 0 to 100 scale, stored before clamping; setVolume compares
     * against it to skip repeats.
     */
    private int mVolume = 100;
    /**
     * -1 means no window was given: item lookups then use index 0, but window-specific seeks are
     * skipped. prepareAt and seekToWindow set it on the caller's thread.
     */
    private int mWindowIndex = -1;
    /**
     * Start position captured when a prepare is requested; a seek that runs while PREPARING puts
     * startPosition back to this value.
     */
    private long mMaxPosition = 0L;
    private boolean mSeekPending = false;

    /**
     * Read by public methods without synchronization; volatile makes each write visible to those
     * reads.
     */
    private volatile PlayerState mCurrentState = PlayerState.IDLE;
    /**
     * An element of the caller's list, not a copy, so writes to its startPosition, startPlaying
     * and duration change the caller's MediaItem too. Its startPosition serves both as the seek
     * target and as the last reported position.
     */
    private MediaItem currentMediaItem;
    /**
     * Kept in the same order as mMediaSourceList so an index names the same item in both;
     * addMediaItems and removeMediaItem change the two together.
     */
    private List<MediaItem> currentPlaylist = new ArrayList<>();

    /**
     * Its looper is used by neither handler; postMessage only checks that the thread is alive.
     */
    private HandlerThread mHandlerThread;
    private PlayerHandler mHandler;
    private Handler mUiHandler;
    private PlayerEventListener mPlayerEventListener;
    private StateListener mStateListener;
    private ProgressListener mProgressListener;

    /** Hears the player's events, on the main thread. */
    public interface PlayerEventListener {
        /** Playback failed, for the reason given. */
        void onError(String reason, Throwable error);

        /** A seek was done. */
        void onSeekDone();

        /** The playlist was handed to the player to prepare. */
        void onPreparing();

        /** Playback stopped to buffer. */
        void onBufferingStart();

        /** The prepared media is ready to play. */
        void onReady();

        /** Playback started. */
        void onStarted();

        /** Playback reached the end. */
        void onCompleted();
    }

    /**
     * Hears the player's state as a code: 1 started, 2 paused, 3 stopped, 4 completed, 5 error,
     * 8 loading (prepared, buffering or ready).
     */
    public interface StateListener {
        void onStateChanged(int state);
    }

    /** Hears the playing progress. */
    public interface ProgressListener {
        /** The buffered percentage of the current item. */
        void onBufferingUpdate(int bufferedPercent);

        /** The position in the current item, in milliseconds. */
        void onPositionChanged(long positionMs);
    }

    /**
     * The track selector is made once here and passed to every player createPlayer builds, so it
     * outlives release and initialize cycles.
     */
    public ExoPlayerController(PlayerType type) {
        mContentType = type;
        mTrackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
    }

    /**
     * Calling again while the thread is alive keeps the existing handlers, and createPlayer
     * returns early if a player exists; after release, the thread, the handlers and the player are
     * all made anew. Both handlers are created on the main looper, so queued actions and listener
     * callbacks run on the main thread.
     */
    public void initialize() {
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mHandler = new PlayerHandler(Looper.getMainLooper());
            mUiHandler = new Handler(Looper.getMainLooper());
        }
        createPlayer();
    }

    /**
     * The index is clamped to 0 only to pick the item whose startPosition becomes mMaxPosition;
     * the raw value, including -1, stays in mWindowIndex. An index at or past list.size() throws
     * from list.get before anything is queued. The list itself is queued, not a copy.
     */
    public void prepareAt(List<MediaItem> list, int index) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mWindowIndex = index;
        int realIndex = mWindowIndex < 0 ? 0 : mWindowIndex;
        MediaItem item = list.get(realIndex);
        mMaxPosition = item.startPosition;
        startPrepare(list);
    }

    /**
     * Appends to the live concatenation without re-preparing, on the caller's thread. It does
     * nothing before the first prepare or after stop, when mMediaSourceList is null, and an item
     * of unsupported type makes buildMediaSource throw before either list changes.
     */
    public void addMediaItems(List<MediaItem> list) {
        if (mMediaSourceList instanceof ConcatenatingMediaSource && list != null && !list.isEmpty()) {
            List<MediaSource> sources = buildMediaSources(list);
            if(sources == null){
                return;
            }
            currentPlaylist.addAll(list);
            mMediaSourceList.addMediaSources(sources);
        }
    }

    /**
     * The bounds are checked against the source list's size, and removing from both lists keeps
     * their indexes aligned.
     */
    public void removeMediaItem(int index) {
        if (mMediaSourceList != null && index >= 0 && index < mMediaSourceList.getSize()) {
            currentPlaylist.remove(index);
            mMediaSourceList.removeMediaSource(index);
        }
    }

    public void stop() {
        sendAction(ACTION_STOP);
    }

    public void resume() {
        sendAction(ACTION_RESUME);
    }
    public void pause() {
        sendAction(ACTION_PAUSE);
    }

    /** Releases the player and quits the thread; initialize() makes them again. */
    public void release() {
        sendAction(ACTION_RELEASE);
    }

    /**
     * Returns true when work was started. COMPLETED seeks to 0 and reports STARTED at once;
     * STOPPED and ERROR re-prepare from a copy of the playlist.
     */
    public boolean restart() {
        // Runs on the caller's thread and reads the state directly; only the seek or prepare it
        // triggers goes through the queue.
        if (currentMediaItem == null || mPlayer == null) {
            Logger.d(TAG, "reStart(): No media data or no media player.");
            return false;
        }
        Logger.d(TAG,"reStart(): Current state = " + mCurrentState.toString());
        PlayerState state = getState();
        if (state == PlayerState.STOPPED || state == PlayerState.COMPLETED || state == PlayerState.ERROR) {
            // In COMPLETED the sources are still in place, so this path only queues a seek to 0 in
            // the current window; STARTED is set and reported before that seek message has run.
            if(getState() == PlayerState.COMPLETED){
                currentMediaItem.startPlaying = true;
                seekTo(0L);
                mCurrentState = PlayerState.STARTED;
                notifyStarted();
            }else {
                currentMediaItem.startPlaying = true;
                mMaxPosition = currentMediaItem.startPosition;
                // The state is STOPPED or ERROR here, so preparePlayback skips its same-list path
                // and rebuilds the sources.
                startPrepare(copyPlaylist());
            }
            return true;
        }
        return false;
    }

    public void seekTo(long position) {
        seekToWindow(this.mWindowIndex,position);
    }

    public void seekToWindow(int windowIndex, long position) {
        if (currentMediaItem == null) {
            return;
        }
        mSeekPending = true;
        // mSeekPending is set before posting so progress ticks stop overwriting startPosition while
        // the seek is queued. Only notifySeekDone clears it, so a seek that lands during
        // PREPARING leaves it set until a later seek completes.
        mWindowIndex = windowIndex;
        // The target goes into currentMediaItem, which is also the message argument. seekToItem
        // therefore copies startPosition from the same object.
        currentMediaItem.startPosition = position;
        sendActionWithArg(ACTION_SEEK_TO, currentMediaItem);
    }

    public int getBufferedPercent() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getBufferedPercentage();
    }

    /**
     * BUFFERING_START, PAUSED and PREPARED all count as not playing.
     */
    public boolean isPlaying() {
        return mCurrentState == PlayerState.STARTED;
    }

    public SimpleExoPlayer getPlayer() {
        return mPlayer;
    }

    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }

    /**
     * Not a live player read: startPosition is refreshed by the 500 ms progress tick while
     * STARTED, set to a seek target by seekToWindow, and pinned to duration once COMPLETED. For
     * example, 250 ms after a tick reported 10000, this still returns 10000.
     */
    public long getCurrentPosition() {
        return currentMediaItem == null ? 0 : currentMediaItem.startPosition;
    }

    public PlayerType getContentType() {
        return mContentType;
    }

    public PlayerState getState() {
        return mCurrentState;
    }

    /**
     * Runs synchronously from initialize. buildLoadControl is evaluated here, so the buffer
     * settings and the retry count are read from config once per player.
     */
    private void createPlayer() {
        if (mPlayer != null) {
            return;
        }
        Logger.d(TAG, "doCreatePlayer(): Current state = " + mCurrentState.toString());
        // Makes a CookieManager that accepts cookies only from the server that set them and
        // installs it as the process-wide CookieHandler, which java.net HTTP connections in this
        // process consult.
        CookieManager cm = new CookieManager();
        cm.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        if (CookieHandler.getDefault() != cm) {
            CookieHandler.setDefault(cm);
        }
        DefaultRenderersFactory factory = new DefaultRenderersFactory(AppContext.get(), 0);
        mPlayer = ExoPlayerFactory.newSimpleInstance(AppContext.get(), factory, mTrackSelector, buildLoadControl());
        mPlayer.addListener(exoListener);
        // The player starts paused. Playback begins only once preparePlayback applies
        // startPlaying.
        mPlayer.setPlayWhenReady(false);
    }

    /**
     * Handles ACTION_PREPARE. A negative mWindowIndex means item 0; an index at or past
     * list.size() returns without a log of the cause beyond the message shown.
     */
    private void preparePlayback(List<MediaItem> list) {
        Logger.d(TAG, "doPreparePlay(): Received message");
        if (mPlayer == null || list == null || list.isEmpty() || mWindowIndex >= list.size()) {
            Logger.d(TAG, "doPreparePlay(): No player.");
            return;
        }
        // The comparison must happen before currentPlaylist is overwritten, since the same-list
        // path below depends on the old contents.
        boolean samePlaylist = list.equals(currentPlaylist);
        currentPlaylist.clear();
        currentPlaylist.addAll(list);
        int realIndex = mWindowIndex < 0 ? 0 : mWindowIndex;
        MediaItem item = list.get(realIndex);
        // Same-list fast path: a prepare is underway or done. Sources are not rebuilt; only
        // startPlaying and startPosition are taken from the new item, with a seek if already
        // prepared. currentPlaylist is still replaced above.
        if ((mCurrentState == PlayerState.PREPARING || mCurrentState == PlayerState.PREPARED)
            && samePlaylist && currentMediaItem != null && item != null && mMediaSourceList != null) {
            Logger.d(TAG, "doPreparePlay(): The same url.");
            currentMediaItem.startPlaying = item.startPlaying;
            currentMediaItem.startPosition = item.startPosition;
            // The seek is applied only once PREPARED; while still PREPARING, the READY callback
            // later seeks to the updated startPosition.
            if(mCurrentState == PlayerState.PREPARED && currentMediaItem.startPosition >= 0){
                if(mWindowIndex >= 0 && mWindowIndex < mMediaSourceList.getSize()){
                    mPlayer.seekTo(mWindowIndex, currentMediaItem.startPosition);
                }else if (currentMediaItem.startPosition >= 0){
                    mPlayer.seekTo(currentMediaItem.startPosition);
                }
            }
            mPlayer.setPlayWhenReady(currentMediaItem.startPlaying);
            return;
        }
        try {
            Logger.d(TAG, "doPreparePlay(): Current state = " + mCurrentState.toString());
            currentMediaItem = item;
            // PREPARING is set before the sources are built, so seeks that run before the READY
            // callback go through seekToItem's PREPARING branch. Any exception from here on is
            // reported as prepare_failed and leaves the state ERROR.
            mCurrentState = PlayerState.PREPARING;
            List<MediaSource> sources = buildMediaSources(list);
            if(sources == null || sources.isEmpty()){
                return;
            }
            mMediaSourceList = new ConcatenatingMediaSource();
            mMediaSourceList.addMediaSources(sources);

            // live items are prepared with their single source only
            if (currentMediaItem.isLive) {
                mPlayer.prepare(mMediaSourceList.getMediaSource(mWindowIndex<0?0:mWindowIndex));
            } else {
                mPlayer.prepare((MediaSource) mMediaSourceList);
            }

            // With a window index, a startPosition of 0 or less seeks to that window's start.
            // Without one, the seek is skipped unless startPosition is positive.
            boolean hasIndex = mWindowIndex >= 0;
            boolean hasPosition = currentMediaItem.startPosition > 0L;
            // Example: window 2 with startPosition 0 seeks to (2, 0); window -1 with startPosition
            // 5000 seeks to 5000 in the current window; window -1 with 0 makes no seek.
            if(hasIndex){
                mPlayer.seekTo(mWindowIndex,hasPosition?currentMediaItem.startPosition:0);
            }else{
                if(hasPosition){
                    mPlayer.seekTo(currentMediaItem.startPosition);
                }
            }
            // The player is told to play here, but mCurrentState only moves to PREPARED and
            // STARTED in the READY callback.
            mPlayer.setPlayWhenReady(currentMediaItem.startPlaying);
            // Reports onPreparing plus state 8 right after the sources are handed over, before the
            // media is ready.
            notifyPrepared();
        } catch (Exception e) {
            notifyError("prepare_failed", e);
            Logger.d(TAG, "doPreparePlay(): Occure exception " + e.toString());
        }
    }

    /**
     * Builds one source per item, in list order, so source index i matches list index i. It
     * returns null only for a null or empty list; an unsupported item throws out of the loop.
     */
    private List<MediaSource> buildMediaSources(List<MediaItem> list){
        if(list == null || list.isEmpty()){
            return null;
        }
        List<MediaSource> sources = new ArrayList<>();
        for(MediaItem item : list){
            sources.add(buildMediaSource(item, null));
        }
        return sources;
    }

    /**
     * Handles ACTION_START. The player's play flag comes from currentMediaItem.startPlaying, not
     * from the argument; the argument only decides whether the stored position is applied again.
     * mCurrentState is not changed here: the READY callback moves PAUSED or PREPARED to STARTED
     * once playWhenReady turns true.
     */
    private void startPlayback(boolean playWhenReady) {
        if (currentMediaItem == null || mPlayer == null) {
            Logger.d(TAG, "doStartPlay(): No media data or no media player.");
            return;
        }
        try {
            Logger.d(TAG, "doStartPlay(): Current state = " + mCurrentState.toString());
            mPlayer.setPlayWhenReady(currentMediaItem.startPlaying);
            // playWhenReady is true only when resuming from PREPARED with startPosition above 0, so
            // the stored position is applied again here.
            if (currentMediaItem.startPosition > 0 && playWhenReady) {
                seekToItem(currentMediaItem);
            }
        } catch (Exception e) {
            notifyError("start_media_error", e);
            Logger.d(TAG, "doStartPlay(): Occure exception " + e.toString());
        }
    }

    /**
     * Saves the player's current play flag in startPlaying before clearing it, so a later resume
     * restores what was in effect: pausing while playing saves true, pausing a player that was not
     * set to play saves false. A pause while PREPARING also sets PAUSED, and the READY callback
     * leaves that state alone until playWhenReady is true.
     */
    private void pausePlayback() {
        if (currentMediaItem == null || mPlayer == null) {
            Logger.d(TAG, "doPausePlay(): No media data or no media player.");
            return;
        }
        if (mCurrentState == PlayerState.PAUSED) {
            Logger.d(TAG, "doPausePlay(): No action, mCurrentState = " + mCurrentState
                .toString());
            return;
        }
        try {
            Logger.d(TAG, "doPausePlay(): Current state = " + mCurrentState.toString());
            mCurrentState = PlayerState.PAUSED;
            currentMediaItem.startPlaying = mPlayer.getPlayWhenReady();
            mPlayer.setPlayWhenReady(false);
            notifyState(2);
        } catch (Exception e) {
            Logger.d(TAG, "doPausePlay(): Occure exception " + e.toString());
        }
    }

    /**
     * Handles ACTION_RESUME and chooses by the state at the time it runs: PAUSED and PREPARED
     * start the prepared media, COMPLETED zeroes the stored positions before asking to start,
     * STOPPED and RELEASED re-prepare, and ERROR goes through restart.
     */
    private void resumePlayback() {
        if (currentMediaItem == null || mPlayer == null) {
            Logger.d(TAG, "doResumePlay(): No media data or no media player.");
            return;
        }
        Logger.d(TAG, "doResumePlay(): Current state = " + mCurrentState.toString());
        PlayerState state = mCurrentState;
        if (state == PlayerState.PAUSED) {
            requestStart(false);
        } else if (state == PlayerState.PREPARED) {
            currentMediaItem.startPlaying = true;
            boolean playWhenReady = false;
            // A startPosition above 0 makes startPlayback seek again: 5000 gives
            // requestStart(true) and a seek to 5000, while 0 gives requestStart(false) and no
            // seek.
            if (currentMediaItem.startPosition > 0L) {
                playWhenReady = true;
            }
            requestStart(playWhenReady);
        } else if (state == PlayerState.COMPLETED) {
            mMaxPosition = 0;
            currentMediaItem.startPosition = 0;
            currentMediaItem.startPlaying = true;
            requestStart(false);
        } else if (state == PlayerState.STOPPED || state == PlayerState.RELEASED) {
            // Once startPosition has reached duration, a resume starts over from 0 instead of at
            // the end.
            if (currentMediaItem.startPosition == currentMediaItem.duration) {
                currentMediaItem.startPosition = 0L;
            }
            currentMediaItem.startPlaying = true;
            // RELEASED is reached only after release and a later initialize: the guard above needs
            // a player, and createPlayer does not reset mCurrentState, so resuming then
            // re-prepares the old playlist on the new player.
            startPrepare(copyPlaylist());
        } else if (state == PlayerState.ERROR) {
            // restart runs within this handler turn and queues its own prepare, taking its
            // re-prepare branch because the state is ERROR.
            this.restart();
        } else {
            Logger.d(TAG, "doResumePlay(): Do nothing as invalid state = " + mCurrentState.toString());
        }
    }

    /**
     * Returns a new list holding the same MediaItem objects. preparePlayback clears
     * currentPlaylist before reading its argument, so passing currentPlaylist itself would empty
     * it before it is read.
     */
    private List<MediaItem> copyPlaylist(){
        return new ArrayList<>(currentPlaylist);
    }

    /**
     * Quitting the thread and nulling it makes postMessage drop every later action, so the
     * progress loop stops reposting, until initialize runs again. currentMediaItem and
     * currentPlaylist are kept for a later resume.
     */
    private void releasePlayer() {
        try {
            Logger.d(TAG, "doReleasePlayer(): Current state = " + mCurrentState.toString());
            mCurrentState = PlayerState.RELEASED;
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            if (mHandlerThread != null) {
                mHandlerThread.quit();
                mHandlerThread = null;
            }
        } catch (Exception e) {
            Logger.d(TAG, "doReleasePlayer(): Release occure exception " + e.toString());
        }
    }

    /**
     * Dropping the concatenation makes addMediaItems and removeMediaItem do nothing until the next
     * prepare, while currentMediaItem keeps its startPosition so resume or restart can re-prepare
     * at it. In other states, such as IDLE, STOPPED or RELEASED, it only logs.
     */
    private void stopPlayback() {
        if (currentMediaItem == null || mPlayer == null) {
            Logger.d(TAG, "doStopPlay(): No media data or no media player.");
            return;
        }
        Logger.d(TAG, "doStopPlay(): Current state = " + mCurrentState.toString());
        if (mCurrentState == PlayerState.PREPARING || mCurrentState == PlayerState.PREPARED
            || mCurrentState == PlayerState.STARTED || mCurrentState == PlayerState.PAUSED
            || mCurrentState == PlayerState.COMPLETED || mCurrentState == PlayerState.BUFFERING_START
            || mCurrentState == PlayerState.ERROR) {
            try {
                mCurrentState = PlayerState.STOPPED;
                currentMediaItem.startPlaying = false;

                // reset the media source list
                if (mMediaSourceList != null) {
                    mMediaSourceList.clear();
                    mMediaSourceList.releaseSource();
                }
                mMediaSourceList = null;

                mPlayer.setPlayWhenReady(false);
                // The true argument also resets the player's position and timeline, so the next
                // start needs a full prepare.
                mPlayer.stop(true);
                notifyState(3);
            } catch (Exception e) {
                Logger.d(TAG, "doStopPlay(): Occure exception " + e.toString());
            }
        } else {
            Logger.d(TAG, "doStopPlay(): Do nothing as state = " + mCurrentState.toString());
        }
    }

    /**
     * Handles ACTION_SEEK_TO. In ERROR the seek becomes a fresh prepare with startPlaying set; for
     * a seek within the same window, the item re-prepared is currentMediaItem itself, so playback
     * resumes at the target seekToWindow stored.
     */
    private void seekToItem(MediaItem mediaItem) {
        if (mediaItem == null || currentMediaItem == null || mPlayer == null) {
            Logger.d(TAG, "doSeekTo(): No media data or no player.");
            return;
        }
        PlayerState state = mCurrentState;
        if (state == PlayerState.ERROR) {
            currentMediaItem.startPlaying = true;
            preparePlayback(copyPlaylist());
            return;
        }
        Logger.d(TAG, "doSeekTo(): Current state = " + mCurrentState.toString());
        if (state != PlayerState.PREPARING) {
            try {
                currentMediaItem.startPosition = mediaItem.startPosition;
                // Example: with three sources, seekToWindow(2, 30000) seeks to window 2 at 30000;
                // with mWindowIndex -1 and a target of 0 no seek is made, yet onSeekDone is still
                // reported.
                if(mWindowIndex >= 0 && mMediaSourceList != null && mWindowIndex < mMediaSourceList.getSize()){
                    mPlayer.seekTo(mWindowIndex,currentMediaItem.startPosition>0? currentMediaItem.startPosition:0);
                }else {
                    if (currentMediaItem.startPosition > 0) {
                        mPlayer.seekTo(currentMediaItem.startPosition);
                    }
                }
                notifySeekDone();
            } catch (Exception e) {
                Logger.d(TAG, "doSeekTo(): Occure exception " + e.toString());
            }
        }else{
            Logger.d(TAG, "doSeekTo(): prepareing " + mMaxPosition + "windowIndex : " + mWindowIndex);
            // Sources are not seekable yet. startPosition is reset to mMaxPosition and reported,
            // and the requested target is dropped.
            currentMediaItem.startPosition = mMaxPosition;
            notifyPosition(currentMediaItem.startPosition);
        }
    }

    /**
     * Handles ACTION_SET_VOLUME. The raw value is stored before clamping, then mapped to the
     * player's 0 to 1 scale: 50 gives 0.5, 150 is clamped to 100 and gives 1.0, and -20 gives 0.
     * Without a player it returns before storing anything.
     */
    private void setVolume(int volume) {
        if (mPlayer == null || mVolume == volume) {
            return;
        }
        Logger.d(TAG, "doSetVolume(): Current volume = " + mVolume);
        mVolume = volume;
        if (volume < 0){
            volume = 0;
        } else if (volume > 100){
            volume = 100;
        }
        float val = volume * 0.01F;
        mPlayer.setVolume(val);
    }

    /**
     * Handles ACTION_SCHEDULE_PROGRESS and reposts itself 500 ms later whatever the state, so the
     * loop runs from the first READY until release stops postMessage. Because postMessage removes
     * a pending tick, each READY callback restarts the cadence instead of adding a second loop.
     */
    private void scheduleProgressUpdate() {
        // After completion the position is pinned to the duration on every tick, so
        // getCurrentPosition reads the full length.
        if (mCurrentState == PlayerState.COMPLETED && this.currentMediaItem != null) {
            this.currentMediaItem.startPosition = this.currentMediaItem.duration;
            notifyPosition(this.currentMediaItem.startPosition);
        } else if (mPlayer != null && this.currentMediaItem != null && mCurrentState == PlayerState.STARTED) {
            if (!mSeekPending) {
                // The int cast holds positions up to Integer.MAX_VALUE milliseconds, about 24.8
                // days; larger values wrap.
                int progress = (int) mPlayer.getCurrentPosition();
                this.currentMediaItem.startPosition = progress;
                notifyPosition(this.currentMediaItem.startPosition);
            }
        }

        // Buffering percent is sent only while STARTED, so a paused or buffering player reports
        // none.
        if (mPlayer != null && mCurrentState == PlayerState.STARTED) {
            int buffered = mPlayer.getBufferedPercentage();
            dispatchBuffering(buffered);
        }
        postMessage(ACTION_SCHEDULE_PROGRESS, null, 0, 0, 500L);
    }

    /**
     * Reads an optional JSON object from ConfigStore under exo_custom_param; min_buffer,
     * max_buffer, play_buffer and replay_buffer each replace one buffer time in milliseconds, and
     * min_retry_count replaces mRetryCount. For example, {"min_buffer":20000} gives min 20000 with
     * the rest at their defaults. Malformed JSON throws in the JSONObject constructor before any
     * value is read, so all defaults stay; a present key holding a non-number makes optInt return
     * 0.
     */
    private DefaultLoadControl buildLoadControl() {
        String playerParam = ConfigStore.getString(AppContext.get(), "exo_custom_param", "");
        // default values:
        // min 15000
        // max 30000
        // play 1000
        // rebuffer 5000
        int minBufferMs = 15 * 1000,
            maxBufferMs = 30 * 1000,
            bufferForPlaybackMs = 1000,
            bufferForPlaybackAfterRebufferMs = 5 * 1000;

        if (!StringUtils.isEmpty(playerParam)) {
            try {
                JSONObject param = new JSONObject(playerParam);
                if (param.has("min_buffer")) {
                    minBufferMs = param.optInt("min_buffer");
                }
                if (param.has("max_buffer")) {
                    maxBufferMs = param.optInt("max_buffer");
                }
                if (param.has("play_buffer")) {
                    bufferForPlaybackMs = param.optInt("play_buffer");
                }
                if (param.has("replay_buffer")) {
                    bufferForPlaybackAfterRebufferMs = param.optInt("replay_buffer");
                }
                if (param.has("min_retry_count")) {
                    mRetryCount = param.optInt("min_retry_count");
                }
            } catch (Exception ignored) {

            }
        }

        // The allocator is created with trimOnReset true and 65536-byte allocations, and the four
        // buffer times are passed in the same order as the defaults above.
        return new DefaultLoadControl(new DefaultAllocator(true,65536), minBufferMs,
            maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, -1, true);
    }

    /**
     * Picks a source factory from the content type inferred from the URI's extension, or from
     * overrideExtension when given: "m3u8" becomes ".m3u8" and selects HLS. Live items get the
     * LIVE_VIDEO data source factory whatever mContentType is. A type with no case here, such as
     * C.TYPE_SS, throws IllegalStateException, which preparePlayback reports as prepare_failed.
     */
    private MediaSource buildMediaSource(MediaItem item, String overrideExtension) {
        Uri uri;
        // Network URLs are parsed as given. Other paths are encoded unless FileUtils.hasScheme
        // accepts them; Uri.encode also escapes '/', so "/a b.mp4" becomes "%2Fa%20b.mp4".
        if(isNetworkUrl(item.url)){
            uri = Uri.parse(item.url);
        }else{
            uri = Uri.parse(FileUtils.hasScheme(item.url) ? item.url : Uri.encode(item.url));
        }

        int type;
        if (TextUtils.isEmpty(overrideExtension)) {
            type = Util.inferContentType(uri);
        } else {
            type = Util.inferContentType("." + overrideExtension);
        }
        DataSource.Factory builder = DataSourceProvider.getFactory(item.isLive ? PlayerType.LIVE_VIDEO
            : mContentType, true, item.isLive);
        switch (type) {
            case C.TYPE_DASH:
                DashMediaSource.Factory factory;
                // The chunk source factory loads at most one DASH segment per request.
                factory = new DashMediaSource.Factory(
                    new DefaultDashChunkSource.Factory(builder, 1),builder);
                factory.setMinLoadableRetryCount(mRetryCount);
                return factory.createMediaSource(uri);
            case C.TYPE_HLS:
                HlsMediaSource.Factory fac =
                    new HlsMediaSource.Factory(builder)
                        .setPlaylistParser(new HlsPlaylistParser(null));
                fac.setMinLoadableRetryCount(mRetryCount);
                return fac.createMediaSource(uri);
            case C.TYPE_OTHER:
                ExtractorMediaSource.Factory fact = new ExtractorMediaSource.Factory(builder);
                fact.setMinLoadableRetryCount(mRetryCount);
                return fact.createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Queues the list itself; a second prepare queued before the first runs replaces it, so only
     * the newest list is prepared.
     */
    private void startPrepare(List<MediaItem> list) {
        Logger.d(TAG, "startPrepare(): Current state = " + mCurrentState.toString());
        sendActionWithArg(ACTION_PREPARE, list);
    }

    private void requestStart(boolean autoPlay) {
        sendActionWithArg(ACTION_START, autoPlay);
    }

    private boolean isNetworkUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtmp://");
    }

    /**
     * This and the notify helpers post to the main thread and read the listener field when the
     * runnable runs, so a listener that is null at that moment simply misses the event.
     */
    private void dispatchBuffering(final int percent) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressListener != null) {
                    mProgressListener.onBufferingUpdate(percent);
                }
            }
        });
    }

    /**
     * ERROR is set at once, before posting, so later errors are dropped until something leaves
     * ERROR, and restart or resume see the new state. The reason may be null when it comes from an
     * exception's message.
     */
    private void notifyError(final String reason, final Throwable err) {
        if (mCurrentState == PlayerState.ERROR) {
            return;
        }
        mCurrentState = PlayerState.ERROR;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onError(reason,err);
                }
                if (mStateListener != null) {
                    mStateListener.onStateChanged(5);
                }
            }
        });
        Logger.d(TAG, "notifyError " + reason);
    }

    private void notifyState(final int state) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStateListener != null) {
                    mStateListener.onStateChanged(state);
                }
            }
        });
    }

    /**
     * Cleared in the same handler turn that made the seek, so the next progress tick reads the
     * player's new position.
     */
    private void notifySeekDone() {
        mSeekPending = false;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onSeekDone();
                }
            }
        });
    }

    private void notifyPrepared() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onPreparing();
                }
                if (mStateListener != null) {
                    mStateListener.onStateChanged(8);
                }
            }
        });
    }

    private void notifyBuffering() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onBufferingStart();
                }
                if (mStateListener != null) {
                    mStateListener.onStateChanged(8);
                }
            }
        });
    }

    private void notifyPosition(final long position) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressListener != null) {
                    mProgressListener.onPositionChanged(position);
                }
            }
        });
    }

    private void notifyReady() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onReady();
                }
                if (mStateListener != null) {
                    mStateListener.onStateChanged(8);
                }
            }
        });
    }

    private void notifyStarted() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onStarted();
                }
                if (mStateListener != null) {
                    mStateListener.onStateChanged(1);
                }
            }
        });
    }

    private void notifyCompleted() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onCompleted();
                }
                if (mStateListener != null) {
                    mStateListener.onStateChanged(4);
                }
            }
        });
    }

    private Player.EventListener exoListener = new Player.EventListener() {

        // Keeps the largest positive duration seen for the playing window, so a refreshed timeline
        // never shortens it: 60000 stored and 58000 reported keeps 60000. Unknown durations are
        // not positive and are skipped.
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            if (timeline == null || mPlayer == null) {
                return;
            }
            Timeline.Window window = new Timeline.Window();
            int windowCount = timeline.getWindowCount();
            int playingWindow = mPlayer.getCurrentWindowIndex();
            if (windowCount > playingWindow) {
                timeline.getWindow(playingWindow, window);
                if (window.getDurationMs() > 0 && currentMediaItem != null) {
                    currentMediaItem.duration = Math.max(currentMediaItem.duration, window.getDurationMs());
                }
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger.d(TAG,
                "onPlayerStateChanged Current state = " + stateName(playbackState)
                    + " playWhenReady = " + playWhenReady
                    + " mCurrentState = " + mCurrentState);

            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    // Buffering is ignored while PAUSED or PREPARING and reported once per stall,
                    // so the initial load and any reload of a paused player emit no
                    // onBufferingStart.
                    if (mCurrentState != PlayerState.PAUSED && mCurrentState != PlayerState.PREPARING && mCurrentState != PlayerState.BUFFERING_START) {
                        mCurrentState = PlayerState.BUFFERING_START;
                        notifyBuffering();
                    }
                    break;
                case Player.STATE_READY:
                    // Each READY runs a progress tick now; postMessage drops the pending delayed
                    // tick, so only one loop continues.
                    sendAction(ACTION_SCHEDULE_PROGRESS);
                    // Resuming after a pause or a stall: READY with playWhenReady true returns to
                    // STARTED.
                    if (playWhenReady && (mCurrentState == PlayerState.PAUSED || mCurrentState == PlayerState.BUFFERING_START)) {
                        mCurrentState = PlayerState.STARTED;
                        notifyStarted();
                    } else if (playWhenReady && mCurrentState == PlayerState.PREPARED) {
                        // Reached when startPlayback or the PREPARING branch below turns
                        // playWhenReady on after READY; startPosition is applied again in the
                        // current window.
                        mCurrentState = PlayerState.STARTED;
                        notifyStarted();
                        if (currentMediaItem.startPosition > 0) {
                            mPlayer.seekTo(currentMediaItem.startPosition);
                        }
                    } else if (mCurrentState == PlayerState.PREPARING) {
                        // First READY after a prepare: report onReady, then either start now or,
                        // when startPlaying is set but the player was not told to play, turn
                        // playWhenReady on, which brings a second READY callback into the PREPARED
                        // branch above.
                        mCurrentState = PlayerState.PREPARED;
                        notifyReady();
                        if (playWhenReady) {
                            mCurrentState = PlayerState.STARTED;
                            notifyStarted();
                            if (currentMediaItem.startPosition > 0) {
                                mPlayer.seekTo(currentMediaItem.startPosition);
                            }
                        } else if (currentMediaItem != null && currentMediaItem.startPlaying) {
                            mPlayer.setPlayWhenReady(true);
                        }
                    }
                    break;
                case Player.STATE_ENDED:
                    // ENDED marks COMPLETED even from PAUSED; the next progress tick then pins
                    // startPosition to duration.
                    mCurrentState = PlayerState.COMPLETED;
                    notifyCompleted();
                    break;
            }
        }

        @Override
        public void onPositionDiscontinuity(int value) {
        }

        // Errors go through notifyError, which ignores them while the state is already ERROR.
        @Override
        public void onPlayerError(ExoPlaybackException exception) {
            if (exception != null) {
                notifyError(exception.getMessage(),exception);
            }
        }

        private String stateName(int state) {
            switch (state) {
                case Player.STATE_IDLE:
                    return "idle";
                case Player.STATE_BUFFERING:
                    return "buffering";
                case Player.STATE_READY:
                    return "ready";
                case Player.STATE_ENDED:
                    return "complete";
                default:
                    return "unknown";
            }
        }
    };


    /**
     * Runs each queued action; initialize constructs it on the main looper, so actions run one at
     * a time on the main thread. A message whose obj has the wrong type is dropped without a log.
     */
    class PlayerHandler extends Handler {

        public PlayerHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ACTION_CREATE:
                    createPlayer();
                    break;
                case ACTION_RELEASE:
                    releasePlayer();
                    break;
                case ACTION_PREPARE:
                    if (msg.obj instanceof List){
                        preparePlayback((List)msg.obj);
                    }
                    break;
                case ACTION_START:
                    if (msg.obj instanceof Boolean){
                        startPlayback((Boolean)msg.obj);
                    }
                    break;
                case ACTION_PAUSE:
                    pausePlayback();
                    break;
                case ACTION_STOP:
                    stopPlayback();
                    break;
                case ACTION_SEEK_TO:
                    if (msg.obj instanceof MediaItem){
                        seekToItem((MediaItem)msg.obj);
                    }
                    break;
                case ACTION_SET_VOLUME:
                    if (msg.obj instanceof Integer){
                        setVolume((Integer)msg.obj);
                    }
                    break;
                case ACTION_SCHEDULE_PROGRESS:
                    scheduleProgressUpdate();
                    break;
                case ACTION_RESUME:
                    resumePlayback();
                    break;
            }
        }
    }

    private void sendAction(int action) {
        postMessage(action, null, 0, 0, 0);
    }

    private void sendActionWithArg(int action, Object object) {
        postMessage(action, object, 0, 0, 0);
    }

    // replaces any pending message of the same kind
    private void postMessage(int msgId, Object object, int arg1, int arg2, long delay) {
        // Drops the action when initialize has not run or release has quit the thread. As to
        // replacement, two prepare calls before the first runs keep only the second list, while
        // pause then resume are different kinds and both run in order.
        if (mHandler == null || mHandlerThread == null || !mHandlerThread.isAlive()){
            return;
        }
        mHandler.removeMessages(msgId);
        Message message = mHandler.obtainMessage();
        message.what = msgId;
        message.obj = object;
        message.arg1 = arg1;
        message.arg2 = arg2;
        mHandler.sendMessageDelayed(message, delay);
    }
}
