package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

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
 * thread that built the player.
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final Handler handler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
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

    SimpleExoPlayer(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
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
        listeners.clear();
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
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                mediaPrepared = true;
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
