/*
 * Each window gets a fresh MediaPlayer, and the player passes through buffering at every switch,
 * so playback across windows is not gapless as it is in ExoPlayer. Renderers and load control have
 * no part, and track choice reaches only what MediaPlayer can select.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2's SimpleExoPlayer, for running the app under Robolectric. It plays
 * through Android's MediaPlayer: each window of the prepared source is opened in turn, with the
 * ExoPlayer states (idle, buffering, ready, ended), play-when-ready, seeking across windows,
 * repeat and shuffle, volume, and the listener events. Listeners are called on the looper of the
 * thread that built the player. Once a window is prepared, the tracks MediaPlayer reports are
 * mapped onto three renderers (video 0, audio 1, text 2; one track group a track) for the track
 * selector, whose overrides select audio and text tracks in MediaPlayer. The picture is drawn on
 * the surface view handed to setVideoSurfaceView.
 */
public class SimpleExoPlayer implements Player, Player.VideoComponent {

    private static final int RENDERER_VIDEO = 0;
    private static final int RENDERER_AUDIO = 1;
    private static final int RENDERER_TEXT = 2;
    private static final int[] RENDERER_TRACK_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final Context context;
    private final Handler handler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    private MediaSource source;
    private List<Uri> windows = Collections.emptyList();
    private long[] durationsMs = new long[0];
    private MediaPlayer mediaPlayer;
    private boolean mediaPrepared;
    private int windowIndex;
    /** Position to apply once the current window's media is prepared. */
    private long pendingPositionMs;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean shuffleModeEnabled;
    private int bufferedPercentage;
    private float volume = 1f;
    private boolean released;

    private final DefaultTrackSelector trackSelector;
    /** Per renderer, the track groups of the current window. */
    private TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[0];
    /** Per renderer, MediaPlayer's index of the track of each track group. */
    private int[][] rendererMediaTracks = new int[0][];
    /** MediaPlayer's own audio track, selected again when the audio override is cleared. */
    private int defaultAudioTrack = -1;
    private int selectedAudioTrack = -1;
    private int selectedTextTrack = -1;
    private SurfaceHolder surfaceHolder;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null && holder == surfaceHolder) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null && holder == surfaceHolder) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    private final Runnable sourceChanged = new Runnable() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (source != null && !released) {
                        refreshWindows(TIMELINE_CHANGE_REASON_DYNAMIC);
                    }
                }
            });
        }
    };

    SimpleExoPlayer(Context context, DefaultTrackSelector trackSelector) {
        this.context = context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.trackSelector = trackSelector;
        trackSelector.init(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyTrackSelection();
                    }
                });
            }
        });
    }

    @Override
    public VideoComponent getVideoComponent() {
        return this;
    }

    /** The picture is drawn on the view's surface while that surface exists; null: no picture. */
    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        SurfaceHolder holder = surfaceView == null ? null : surfaceView.getHolder();
        if (holder == surfaceHolder) {
            return;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
        surfaceHolder = holder;
        if (holder != null) {
            holder.addCallback(surfaceCallback);
            attachDisplay();
        }
    }

    @Override
    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (surfaceView != null && surfaceView.getHolder() == surfaceHolder) {
            setVideoSurfaceView(null);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Opens the source from the start of its first window. */
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        if (source instanceof ConcatenatingMediaSource && source != mediaSource) {
            ((ConcatenatingMediaSource) source).setChangeListener(null);
        }
        source = mediaSource;
        if (mediaSource instanceof ConcatenatingMediaSource) {
            ((ConcatenatingMediaSource) mediaSource).setChangeListener(sourceChanged);
        }
        windows = new ArrayList<>(mediaSource.getWindowUris());
        durationsMs = new long[windows.size()];
        Arrays.fill(durationsMs, C.TIME_UNSET);
        windowIndex = 0;
        pendingPositionMs = 0;
        notifyTimeline(TIMELINE_CHANGE_REASON_PREPARED);
        if (windows.isEmpty()) {
            setState(STATE_ENDED);
            return;
        }
        openWindow(0, 0);
    }

    public void setVolume(float newVolume) {
        volume = Math.max(0f, Math.min(1f, newVolume));
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void setPlayWhenReady(boolean play) {
        if (released) {
            return;
        }
        boolean changed = playWhenReady != play;
        playWhenReady = play;
        applyPlayWhenReady();
        if (changed) {
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int mode) {
        if (repeatMode != mode) {
            repeatMode = mode;
            for (EventListener listener : listeners) {
                listener.onRepeatModeChanged(mode);
            }
        }
    }

    @Override
    public void setShuffleModeEnabled(boolean enabled) {
        shuffleModeEnabled = enabled;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public void seekTo(int targetWindow, long positionMs) {
        if (released) {
            return;
        }
        long position = Math.max(0, positionMs);
        // A negative window becomes 0, and a window past the end is only stored without opening
        // anything. ExoPlayer instead throws IllegalSeekPositionException for any window that its
        // non-empty timeline lacks.
        if (source == null || targetWindow != windowIndex || mediaPlayer == null) {
            // Before prepare or after a stop only the target is kept; otherwise that window opens.
            windowIndex = Math.max(0, targetWindow);
            pendingPositionMs = position;
            if (source != null && playbackState != STATE_IDLE && windowIndex < windows.size()) {
                openWindow(windowIndex, position);
            }
        } else if (mediaPrepared) {
            mediaPlayer.seekTo((int) Math.min(Integer.MAX_VALUE, position));
            if (playbackState == STATE_ENDED) {
                setState(STATE_READY);
                applyPlayWhenReady();
            }
        } else {
            pendingPositionMs = position;
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
    }

    /** Stops playing; with reset the source and position are forgotten too. */
    @Override
    public void stop(boolean reset) {
        releaseMediaPlayer();
        if (reset) {
            if (source instanceof ConcatenatingMediaSource) {
                ((ConcatenatingMediaSource) source).setChangeListener(null);
            }
            source = null;
            windows = Collections.emptyList();
            durationsMs = new long[0];
            windowIndex = 0;
            pendingPositionMs = 0;
        }
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        if (source instanceof ConcatenatingMediaSource) {
            ((ConcatenatingMediaSource) source).setChangeListener(null);
        }
        source = null;
        released = true;
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        listeners.clear();
        videoListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null && mediaPrepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingPositionMs;
    }

    @Override
    public long getDuration() {
        return windowIndex < durationsMs.length ? durationsMs[windowIndex] : C.TIME_UNSET;
    }

    /** Estimated from MediaPlayer's buffered percentage of the current window. */
    @Override
    public long getBufferedPosition() {
        long duration = getDuration();
        if (duration == C.TIME_UNSET) {
            return getCurrentPosition();
        }
        // This is an estimate, whereas ExoPlayer reports the loaded position itself. For example,
        // a 60000 ms window at 25% gives 15000, unless the current position is further along.
        return Math.max(getCurrentPosition(), duration * bufferedPercentage / 100);
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    private void openWindow(int index, long positionMs) {
        releaseMediaPlayer();
        windowIndex = index;
        pendingPositionMs = positionMs;
        Uri uri = windows.get(index);
        String scheme = uri.getScheme();
        boolean local = scheme == null || "file".equals(scheme) || "content".equals(scheme)
                || "android.resource".equals(scheme);
        bufferedPercentage = 0;
        setState(STATE_BUFFERING);
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setVolume(volume, volume);
        attachDisplay();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                mediaPrepared = true;
                readTracks(mp);
                int duration = mp.getDuration();
                if (duration > 0 && windowIndex < durationsMs.length) {
                    durationsMs[windowIndex] = duration;
                    notifyTimeline(TIMELINE_CHANGE_REASON_DYNAMIC);
                }
                if (pendingPositionMs > 0) {
                    mp.seekTo((int) Math.min(Integer.MAX_VALUE, pendingPositionMs));
                }
                if (local) {
                    bufferedPercentage = 100;
                }
                setState(STATE_READY);
                applyPlayWhenReady();
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mp == mediaPlayer && width > 0 && height > 0) {
                    for (VideoListener listener : videoListeners) {
                        // Rotation is always given as 0 and the pixel ratio as 1, where ExoPlayer
                        // passes the values of the track's format.
                        listener.onVideoSizeChanged(width, height, 0, 1f);
                    }
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mediaPlayer) {
                    bufferedPercentage = percent;
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp != mediaPlayer) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    onWindowCompleted();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
                }
                return true;
            }
        });
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException("Cannot open " + uri, e));
        }
    }

    private void onWindowCompleted() {
        int next;
        if (repeatMode == REPEAT_MODE_ONE) {
            next = windowIndex;
        } else if (shuffleModeEnabled && windows.size() > 1) {
            // Shuffle picks a random window other than the current one at each completion, so with
            // two or more windows playback never ends by itself. ExoPlayer follows a fixed shuffle
            // order that ends after its last window when repeat is off. For example, with three
            // windows and window 1 done, nextInt(2) gives 0 or 1, and 1 is moved up to 2.
            next = random.nextInt(windows.size() - 1);
            if (next >= windowIndex) {
                next++;
            }
        } else if (windowIndex + 1 < windows.size()) {
            next = windowIndex + 1;
        } else if (repeatMode == REPEAT_MODE_ALL && !windows.isEmpty()) {
            next = 0;
        } else {
            setState(STATE_ENDED);
            return;
        }
        openWindow(next, 0);
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
        }
    }

    /** Re-reads the windows of a playlist that changed while it plays. */
    private void refreshWindows(int reason) {
        List<Uri> current = windows;
        Uri playing = windowIndex < current.size() ? current.get(windowIndex) : null;
        windows = new ArrayList<>(source.getWindowUris());
        long[] durations = new long[windows.size()];
        Arrays.fill(durations, C.TIME_UNSET);
        for (int i = 0; i < windows.size(); i++) {
            int old = current.indexOf(windows.get(i));
            if (old >= 0 && old < durationsMs.length) {
                durations[i] = durationsMs[old];
            }
        }
        durationsMs = durations;
        int stillPlaying = playing == null ? -1 : windows.indexOf(playing);
        if (stillPlaying >= 0) {
            windowIndex = stillPlaying;
        } else if (mediaPlayer != null) {
            // The playing item was removed: go on with the one now at its place, if any.
            if (windowIndex < windows.size()) {
                openWindow(windowIndex, 0);
            } else {
                releaseMediaPlayer();
                setState(STATE_ENDED);
            }
        }
        notifyTimeline(reason);
    }

    private void applyPlayWhenReady() {
        if (mediaPlayer == null || !mediaPrepared || playbackState == STATE_ENDED) {
            return;
        }
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        setState(STATE_IDLE);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            mediaPlayer = null;
            mediaPrepared = false;
            old.release();
        }
        rendererTrackGroups = new TrackGroupArray[0];
        rendererMediaTracks = new int[0][];
        trackSelector.setCurrentMappedTrackInfo(null);
    }

    private void attachDisplay() {
        if (mediaPlayer != null && surfaceHolder != null && surfaceHolder.getSurface() != null
                && surfaceHolder.getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    /** Maps MediaPlayer's tracks onto the renderers, tells the selector and applies its choice. */
    private void readTracks(MediaPlayer mp) {
        MediaPlayer.TrackInfo[] infos;
        try {
            infos = mp.getTrackInfo();
        } catch (RuntimeException e) {
            // The media stack lists no tracks: MediaPlayer plays its own choice.
            infos = new MediaPlayer.TrackInfo[0];
        }
        List<List<TrackGroup>> groups = new ArrayList<>();
        List<List<Integer>> mediaTracks = new ArrayList<>();
        for (int renderer = 0; renderer < RENDERER_TRACK_TYPES.length; renderer++) {
            groups.add(new ArrayList<TrackGroup>());
            mediaTracks.add(new ArrayList<Integer>());
        }
        List<TrackGroup> allGroups = new ArrayList<>();
        for (int i = 0; i < infos.length; i++) {
            int renderer = rendererOf(infos[i].getTrackType());
            if (renderer >= 0) {
                TrackGroup group = new TrackGroup(formatOf(infos[i]));
                groups.get(renderer).add(group);
                mediaTracks.get(renderer).add(i);
                allGroups.add(group);
            }
        }
        rendererTrackGroups = new TrackGroupArray[RENDERER_TRACK_TYPES.length];
        rendererMediaTracks = new int[RENDERER_TRACK_TYPES.length][];
        for (int renderer = 0; renderer < RENDERER_TRACK_TYPES.length; renderer++) {
            rendererTrackGroups[renderer] = new TrackGroupArray(groups.get(renderer).toArray(new TrackGroup[0]));
            List<Integer> indexes = mediaTracks.get(renderer);
            rendererMediaTracks[renderer] = new int[indexes.size()];
            for (int i = 0; i < indexes.size(); i++) {
                rendererMediaTracks[renderer][i] = indexes.get(i);
            }
        }
        defaultAudioTrack = selectedTrack(mp, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        selectedAudioTrack = defaultAudioTrack;
        selectedTextTrack = -1;
        trackSelector.setCurrentMappedTrackInfo(
                new MappingTrackSelector.MappedTrackInfo(RENDERER_TRACK_TYPES, rendererTrackGroups));
        applyTrackSelection();
        TrackGroupArray trackGroups = new TrackGroupArray(allGroups.toArray(new TrackGroup[0]));
        for (EventListener listener : listeners) {
            // Listeners get a selection array of length 0, unlike ExoPlayer, which gives one entry
            // per renderer.
            listener.onTracksChanged(trackGroups, new TrackSelectionArray());
        }
    }

    /**
     * Selects in MediaPlayer the audio and text tracks of the selector's overrides; without an
     * override MediaPlayer's own audio track and no text track. MediaPlayer cannot switch video
     * tracks, so a video override is kept but not applied.
     */
    private void applyTrackSelection() {
        if (mediaPlayer == null || !mediaPrepared || rendererTrackGroups.length == 0) {
            return;
        }
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        int audio = overrideTrack(parameters, RENDERER_AUDIO);
        int text = overrideTrack(parameters, RENDERER_TEXT);
        try {
            if (audio < 0) {
                audio = defaultAudioTrack;
            }
            if (audio >= 0 && audio != selectedAudioTrack) {
                mediaPlayer.selectTrack(audio);
                selectedAudioTrack = audio;
            }
            if (text != selectedTextTrack) {
                if (selectedTextTrack >= 0) {
                    mediaPlayer.deselectTrack(selectedTextTrack);
                }
                selectedTextTrack = -1;
                if (text >= 0) {
                    mediaPlayer.selectTrack(text);
                    selectedTextTrack = text;
                }
            }
        } catch (RuntimeException e) {
            // MediaPlayer refused the track: the tracks it plays stay selected.
        }
    }

    /** MediaPlayer's index of the track the renderer's override chooses, or -1. */
    private int overrideTrack(DefaultTrackSelector.Parameters parameters, int renderer) {
        DefaultTrackSelector.SelectionOverride override =
                parameters.getSelectionOverride(renderer, rendererTrackGroups[renderer]);
        if (override == null || override.length == 0 || override.groupIndex < 0
                || override.groupIndex >= rendererMediaTracks[renderer].length) {
            return -1;
        }
        // One track a group: the override's track is the group's only one.
        return rendererMediaTracks[renderer][override.groupIndex];
    }

    private static int selectedTrack(MediaPlayer mp, int mediaTrackType) {
        try {
            return mp.getSelectedTrack(mediaTrackType);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int rendererOf(int mediaTrackType) {
        switch (mediaTrackType) {
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                return RENDERER_VIDEO;
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                return RENDERER_AUDIO;
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                return RENDERER_TEXT;
            default:
                return -1;
        }
    }

    /** What MediaPlayer tells of a track: language ("und" is none) and its media format. */
    private static Format formatOf(MediaPlayer.TrackInfo info) {
        String language = info.getLanguage();
        if ("und".equals(language)) {
            language = null;
        }
        MediaFormat format = info.getFormat();
        String mimeType = format != null && format.containsKey(MediaFormat.KEY_MIME)
                ? format.getString(MediaFormat.KEY_MIME) : null;
        return new Format(null, language, mimeType, null, intOf(format, MediaFormat.KEY_BIT_RATE),
                intOf(format, MediaFormat.KEY_WIDTH), intOf(format, MediaFormat.KEY_HEIGHT),
                intOf(format, MediaFormat.KEY_CHANNEL_COUNT), intOf(format, MediaFormat.KEY_SAMPLE_RATE));
    }

    private static int intOf(MediaFormat format, String key) {
        return format != null && format.containsKey(key) ? format.getInteger(key) : -1;
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void notifyTimeline(int reason) {
        Timeline timeline = new Timeline(durationsMs);
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, null, reason);
        }
    }
}
