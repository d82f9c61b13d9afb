/*
 * Plays a video from `videoUrl` on an inflated `SurfaceView`, with a play/pause toggle, a seek bar
 * and elapsed and total time labels. A new `MediaPlayer` is built each time the surface is created
 * and released when it is destroyed. The player prepares asynchronously; `onPrepared` then records
 * the duration, restores the saved `position` and starts playback if `autoPlay` is set. `position`
 * carries the resume point in milliseconds between pause, seek, completion and the next `play`,
 * which always seeks there before starting. While playing, `ProgressTask` reposts itself every 500
 * ms to move the seek bar, and is removed on pause, completion, error and surface destruction.
 */
package com.meldalia.imt.media.preview;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.share.FileOpenUtils;
import app.share.Logger;
import app.share.NumberFormatter;
import app.share.StringUtils;
import app.share.TaskRunner;

import com.blizchat.R;

public class ChatVideoView extends FrameLayout implements
        SurfaceHolder.Callback {
    private MediaPlayer player;
    private PlayState playState = PlayState.IDLE;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ProgressBar loadingBar;
    private View playView;
    private ImageView playButton;
    private TextView totalDurationView;
    private TextView elapseView;
    private SeekBar seekBar;
    /**
     * Resume point in milliseconds: set by pause and by a finished seek, reset to 0 on completion,
     * and applied by `play` and `onPrepared`.
     */
    private int position = 0;
    private int videoWidth;
    private int videoHeight;
    // 是否可以播放
    private boolean playable = true;
    /**
     * True while the user drags the seek bar, so `updateProgress` leaves the thumb alone until the
     * drag ends.
     */
    private boolean seeking;
    private String videoUrl;
    // 播放资源的总时长
    private int duration;
    // 资源是否正确初始化 拿到duration
    private boolean prepared = false;
    private boolean autoPlay = false;

    private boolean released = false;

    /**
     * 更新播放进度
     */
    private Runnable progressTask = new ProgressTask();

    /**
     * Only used as a timer queue for `progressTask`; its message handling adds nothing to the base
     * class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger.info("UI.VideoPlayerView", "onPrepared--" + position);
                    // `prepared` and the `PREPARED` state together let `play` proceed; until then
                    // a play tap falls to the loading or open-file branches.
                    prepared = true;
                    playState = PlayState.PREPARED;
                    surfaceView.setBackgroundDrawable(null);
                    loadingBar.setVisibility(View.GONE);
                    duration = player.getDuration();
                    // The seek bar works in milliseconds, so its maximum is the duration and
                    // progress values map directly to `seekTo` positions.
                    seekBar.setMax(duration);// 设置进度条最大播放数
                    elapseView.setText(formatTime(position));
                    Logger.info("UI.VideoPlayerView", "onPrepared:"
                            + formatTime(position));
                    seekBar.setProgress(position);
                    totalDurationView
                            .setText(NumberFormatter.formatDuration(duration));
                    // Restores the resume point on the new player, e.g. after the surface was
                    // destroyed and recreated.
                    player.seekTo(position);
                    if (autoPlay) {
                        play();
                    }
                }
            };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            seekBar.setProgress(duration);
            // Resetting to 0 makes the next `play` seek to the start, so a finished video replays
            // from the beginning.
            position = 0;
            playState = PlayState.COMPLETED;
            handler.removeCallbacks(progressTask);
            showPlayIcon();
        }

    };

    private MediaPlayer.OnErrorListener errorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int whatError,
                        int extra) {
                    Logger.info("UI.VideoPlayerView", "onError: what=" + whatError
                            + ", extra=" + extra);
                    // Blocks `play` from starting this player, sending taps to the open-file
                    // branch instead, until a seek bar drag sets it back to true.
                    playable = false;
                    handler.removeCallbacks(progressTask);
                    // Returning true marks the error as handled, so `MediaPlayer` does not go on
                    // to call the completion listener.
                    return true;
                }
            };

    private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width,
                        int height) {
                    Logger.info("UI.VideoPlayerView", "onVideoSizeChanged: width="
                            + width + ", height=" + height);
                    // `MediaPlayer` reports 0 when the size is not yet known or there is no video
                    // track; scaling with 0 would make a zero-sized surface.
                    if (width == 0 || height == 0) {
                        return;
                    }
                    adjustVideoSize();
                }
            };

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.play_view) {
                if (player != null && player.isPlaying()) {
                    pause();
                }
                else {
                    play();
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Only these states have a prepared player, so seek bar events are ignored while idle,
            // stopped or loading.
            if (playState == PlayState.STARTED
                    || playState == PlayState.PREPARED
                    || playState == PlayState.PAUSED
                    || playState == PlayState.COMPLETED) {
                elapseView.setText(formatTime(progress));
                Logger.info("UI.VideoPlayerView", "onProgressChanged:"
                        + formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (playState == PlayState.STARTED
                    || playState == PlayState.PREPARED
                    || playState == PlayState.PAUSED
                    || playState == PlayState.COMPLETED) {
                seeking = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (playState == PlayState.STARTED
                    || playState == PlayState.PREPARED
                    || playState == PlayState.PAUSED
                    || playState == PlayState.COMPLETED) {
                Logger.info("UI.VideoPlayerView",
                        "seek time:" + player.getCurrentPosition());
                // Seeks to where the thumb was released and stores it as `position`, so a later
                // `play` resumes from the same point.
                seekTo(seekBar.getProgress());
                position = seekBar.getProgress();
                seeking = false;
                // A user seek clears an earlier playback error, giving `play` another chance to
                // start the player.
                if (!playable) {
                    playable = true;
                }
            }
        }
    };

    public ChatVideoView(Context context) {
        super(context);
        initViews(context);
    }

    public ChatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChatVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info("UI.VideoPlayerView",
                "surfaceCreated: state=" + playState);
        // Listeners are attached before `prepareAsync` so the prepared, size and error callbacks
        // for this player are not missed.
        player = new MediaPlayer();
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnVideoSizeChangedListener(sizeChangedListener);
        player.setDisplay(holder);
        // With no URL the player stays idle and unprepared, so it is never started.
        if (StringUtils.isEmpty(videoUrl)) {
            return;
        }
        try {
            Uri videoUri = Uri.parse(videoUrl);
            player.setDataSource(getContext(), videoUri);
            player.prepareAsync();
        }
        catch (Exception e) {
            // On failure only a log entry is written; `onPrepared` never fires for this player, so
            // it stays unprepared.
            Logger.error("UI.VideoPlayerView", "MediaPlayer: prepare error");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        player.setDisplay(holder);
        Logger.info("UI.VideoPlayerView", "surfaceChanged: format=" + format
                + ", width=" + width + ", height=" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info("UI.VideoPlayerView", "surfaceDestroyed");
        try {
            handler.removeCallbacks(progressTask);
            // `stop` only runs while playing; `release` frees the decoder either way, and nulling
            // `player` makes `play` and `pause` treat the view as having no player.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
            playState = PlayState.STOPPED;
        }
        catch (IllegalStateException e) {
            Logger.error("UI.VideoPlayerView",
                    "destroyVideo: invalid state");
        }
    }

    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.chat_video_player, this);
        surfaceView = (SurfaceView) view.findViewById(R.id.video_view);
        surfaceHolder = surfaceView.getHolder();
        // The `SurfaceHolder` callbacks registered here drive creation and release of the
        // `MediaPlayer`, and `keepScreenOn` keeps the display awake while the surface is shown.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(this);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress);
        playView = view.findViewById(R.id.play_view);
        playView.setOnClickListener(playClickListener);
        playButton = (ImageView) view.findViewById(R.id.btn_play);
        setBackgroundColor(Color.BLACK);
        totalDurationView = (TextView) view.findViewById(R.id.totalDuration);
        // Placeholder until `onPrepared` writes the real duration.
        totalDurationView.setText("--/--");
        elapseView = (TextView) view.findViewById(R.id.elapse);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setProgress(0);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private void play() {
        // An early return keeps a second tap from restarting the player or posting a second
        // progress loop.
        if (player != null && player.isPlaying()) {
            return;
        }
        if (playable && prepared && player != null) {
            // `play` starts the player only from these states. `STARTED` while not playing, or
            // `STOPPED`, logs and shows the spinner instead.
            if (playState == PlayState.PREPARED
                    || playState == PlayState.PAUSED
                    || playState == PlayState.COMPLETED) {
                try {
                    player.seekTo(position);
                    player.start();
                    playState = PlayState.STARTED;
                    // The first progress update comes after 500 ms; `ProgressTask` then repeats
                    // itself at that interval.
                    handler.postDelayed(progressTask, 500);
                    showPauseIcon();
                }
                catch (IllegalStateException e) {
                    Logger.error("UI.VideoPlayerView",
                            "MediaPlayer: play invalid state");
                }
            }
            else {
                Logger.error("UI.VideoPlayerView",
                        "MediaPlayer: play wrong state=" + playState);
                showLoading();
            }
        }
        else {
            // Reached when the player is unprepared, missing or has failed. With no URL the user
            // gets a toast; otherwise the URL is handed to `FileOpenUtils.openFile`.
            if (videoUrl == null) {
                Toast.makeText(getContext(), "please download media first",
                        Toast.LENGTH_LONG).show();
            }
            else {
                loadVideo(videoUrl);
            }
        }
    }

    public void pause() {
        if (player == null || !player.isPlaying()) {
            return;
        }
        try {
            player.pause();
            playState = PlayState.PAUSED;
            // Saves the current time so a later `play`, which seeks to `position`, resumes here.
            position = player.getCurrentPosition();
            handler.removeCallbacks(progressTask);
            showPlayIcon();
        }
        catch (IllegalStateException e) {
            Logger.error("UI.VideoPlayerView",
                    "MediaPlayer: pause invalid state");
        }
    }

    private void showPauseIcon() {
        // The icon changes are applied in the `onResult` callback of a `TaskRunner` task rather
        // than inline.
        TaskRunner.execute(new TaskRunner.TaskCallback2() {
            @Override
            public void onResult(Exception e) {
                playButton.setImageResource(R.drawable.video_icon_pause);
            }
        });
    }

    private void showPlayIcon() {
        TaskRunner.execute(new TaskRunner.TaskCallback2() {
            @Override
            public void onResult(Exception e) {
                playButton.setImageResource(R.drawable.video_icon_play);
            }
        });
    }

    private void showLoading() {
        TaskRunner.execute(new TaskRunner.TaskCallback2() {
            @Override
            public void onResult(Exception e) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Scales the surface to fit the screen area below the status bar,
     * keeping the video's aspect ratio.
     */
    private void adjustVideoSize() {
        int screenWidth = StringUtils.screenWidth(getContext());
        int screenHeight = StringUtils.screenHeight(getContext());
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        // The larger of the width and height ratios decides the scale, so the video fits both
        // dimensions. Example: a 1280×720 video on a 1080×1920 screen with a 60 px status bar
        // gives ratio = max(1280/1080 ≈ 1.185, 720/1860 ≈ 0.387) ≈ 1.185, so the surface becomes
        // about 1080×608 and is centred.
        float ratio = Math.max(videoWidth / (float) screenWidth, videoHeight
                / ((float) screenHeight - StringUtils.statusBarHeight(getContext())));
        videoWidth = (int) Math.ceil(videoWidth / ratio);
        videoHeight = (int) Math.ceil(videoHeight / ratio);
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(videoWidth,
                videoHeight, Gravity.CENTER));
        Logger.debug("UI.VideoPlayerView", "video size:" + videoWidth
                + ", height:" + videoHeight + ", screenWidth" + screenWidth
                + ", screenHeight:" + screenHeight);
    }

    private void loadVideo(String videoUrl) {
        FileOpenUtils.openFile(getContext(), videoUrl);
    }

    private void seekTo(int msec) {
        try {
            player.seekTo(msec);
        }
        catch (IllegalStateException e) {
            Logger.info("UI.VideoPlayerView", "msec: invalid state");
        }
    }

    private void updateProgress() {
        if (seeking) {
            return;
        }

        int progress;
        if (duration > 0) {
            // At the very end the thumb is pinned to the bar's maximum; when `duration` is 0 or
            // unknown the bar stays at 0.
            if (player.getCurrentPosition() == duration) {
                progress = seekBar.getMax();
            }
            else {
                progress = player.getCurrentPosition();
            }
        }
        else {
            progress = 0;
        }
        seekBar.setProgress(progress);
        if (playState != PlayState.IDLE) {
            elapseView.setText(formatTime(player.getCurrentPosition()));
        }
    }

    private String formatTime(int millis) {
        return NumberFormatter.formatDuration(millis);
    }

    /**
     * Set by the listeners, `play`, `pause` and surface destruction. Seek bar handling and `play`
     * check it to decide whether the player may be used.
     */
    enum PlayState {
        IDLE,
        PREPARED,
        PREPARING,
        STARTED,
        PAUSED,
        STOPPED,
        COMPLETED;
    }

    class ProgressTask implements Runnable {
        private ProgressTask() {
        }

        @Override
        public void run() {
            updateProgress();
            // The task reschedules itself after each update, so the loop runs until
            // `removeCallbacks(progressTask)` is called.
            handler.postDelayed(progressTask, 500);
        }
    }
}
