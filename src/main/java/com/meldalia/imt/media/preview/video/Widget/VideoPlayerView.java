/*
 * Plays a local video file on a SurfaceView with a MediaPlayer whose lifetime follows the surface:
 * surfaceCreated creates the player and prepares it asynchronously if a path is already set, and
 * surfaceDestroyed releases it. setVideoPath stores the path and prepares the player at once only
 * when one exists; otherwise preparation waits for the surface. The listeners update the shared
 * prepared and error flags and the hand-kept PlaybackState. seekPosition carries the resume point
 * across pause, completion and surface recreation. Tapping the overlay content view starts
 * playback, and tapping the playing surface pauses it and shows the overlay again.
 */
package com.meldalia.imt.media.preview.video.Widget;

import android.content.Context;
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

import app.share.FileOpenUtils;
import app.share.Logger;
import app.share.NumberFormatter;
import app.share.StringUtils;
import app.share.TaskRunner;

import com.blizchat.R;

import java.io.File;

public class VideoPlayerView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "UI.VideoPlayerView";

    /**
     * Set only in onPrepared and cleared whenever a new path is accepted, so play() sends the file
     * to the external opener until the new source has finished preparing.
     */
    private boolean prepared = false;
    /**
     * Cleared by the error listener and never set back to true in this class, so after one error
     * every later play() call opens the file externally.
     */
    private boolean noError = true;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * MediaPlayer does not report its own state, so the state is tracked here by hand; play()
     * starts only from PREPARED, PAUSED or COMPLETED.
     */
    private PlaybackState playbackState = PlaybackState.IDLE;
    private MediaPlayer mediaPlayer;

    private Runnable progressTicker = new ProgressTicker();

    /**
     * Resume position in milliseconds. It is saved on pause and when the surface is destroyed
     * during playback, reset to 0 on completion, and applied by seekTo in onPrepared and in
     * play().
     */
    private int seekPosition = 0;
    /**
     * Overlay shown while the video is not playing; tapping it hides it and starts playback.
     */
    private View contentView;

    private String videoPath;
    private int videoWidth;
    private int videoHeight;

    /**
     * When true, onPrepared starts playback right away, so it must be set before preparation
     * finishes to take effect.
     */
    private boolean autoPlay = false;

    /**
     * Used only to post and remove the progress ticker on the thread whose looper was current when
     * the view was built.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public VideoPlayerView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.debug(TAG, "onPrepared--" + seekPosition);
            prepared = true;
            playbackState = PlaybackState.PREPARED;
            // Clears the surface background so the decoded frames are not hidden behind it.
            surfaceView.setBackgroundDrawable(null);

            Logger.debug(TAG, "onPrepared:" + formatTime(seekPosition));
            // The seek runs even when autoPlay is off, so a later play() resumes from the saved
            // point after a pause or after the surface was recreated.
            mediaPlayer.seekTo(seekPosition);
            if (autoPlay) {
                play();
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Resetting to 0 makes the seek in the next play() return to the start, so a replay
            // begins from the beginning.
            seekPosition = 0;
            playbackState = PlaybackState.COMPLETED;

            handler.removeCallbacks(progressTicker);
            showControls();
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.debug(TAG, "onError: what=" + what + ", extra=" + extra);
            noError = false;

            handler.removeCallbacks(progressTicker);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Logger.debug(TAG, "onVideoSizeChanged: width=" + width + ", height=" + height);
            // A zero dimension means the size is not known yet; scaling waits for real values
            // instead of computing a zero ratio.
            if (width == 0 || height == 0) {
                return;
            }
            adjustVideoSize();
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug(TAG, "surfaceCreated: state=" + playbackState);

        // A fresh player is created for each surface, because surfaceDestroyed releases the
        // previous one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setDisplay(holder);

        // With no path yet the new player stays idle; a later setVideoPath call prepares it, since
        // mediaPlayer is now non-null.
        if (StringUtils.isEmpty(videoPath)) {
            return;
        }
        try {
            Uri uri = Uri.parse(videoPath);
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "MediaPlayer: prepare error");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mediaPlayer.setDisplay(holder);
        Logger.debug(TAG, "surfaceChanged: format=" + format + ", width="+ width + ", height="+height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug(TAG, "surfaceDestroyed");
        // isPlaying and stop can throw IllegalStateException in some player states; the
        // ticker is removed first so it is stopped even then, and the player is released after.
        try {
            handler.removeCallbacks(progressTicker);
            if (mediaPlayer.isPlaying()) {
                seekPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            Logger.error(TAG, "destroyVideo: invalid state");
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playbackState = PlaybackState.STOPPED;
    }

    /**
     * Inflates the layout into this view and wires both taps. Registering this view as the holder
     * callback is what drives player creation and release.
     */
    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.album_video_player, this);

        surfaceView = (SurfaceView) view.findViewById(R.id.video_view);
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pause();
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        });

        surfaceHolder = surfaceView.getHolder();
        // Push-buffer type was required for MediaPlayer output on old platform versions; newer
        // versions ignore it and set the type themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(this);

        contentView = view.findViewById(R.id.content_view);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.setVisibility(View.INVISIBLE);
                play();
            }
        });
    }

    /**
     * Empty paths and missing or zero-length files are ignored and the previous path is kept; for
     * example, a path to a file that does not exist returns before any state changes.
     */
    public void setVideoPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            return;
        }

        Uri uri = Uri.parse(path);
        if (uri == null) {
            return;
        }

        // The prepared flag is cleared before the null check, so a stale prepared state is not
        // used even when no player exists yet.
        prepared = false;
        videoPath = path;
        // Without a surface there is no player; surfaceCreated picks up the stored videoPath and
        // prepares it then.
        if (mediaPlayer == null) return;
        try {
            playbackState = PlaybackState.PREPARING;
            // reset returns the player to its idle state so a new data source can be set, whatever
            // it held before.
            mediaPlayer.reset();
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "MediaPlayer: prepare error");
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private void play() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }

        // Falls back to an external player when the built-in one cannot play
        if (!noError || !prepared || mediaPlayer == null) {
            playExternally(videoPath);
            return;
        }

        if (playbackState == PlaybackState.PREPARED ||
                playbackState == PlaybackState.PAUSED ||
                playbackState == PlaybackState.COMPLETED) {
            try {
                // Seeking before start resumes from the saved position; after completion
                // seekPosition is 0, so playback restarts from the beginning.
                mediaPlayer.seekTo(seekPosition);
                mediaPlayer.start();
                playbackState = PlaybackState.STARTED;
                // The first tick comes after 500 ms; pause, completion, error and surface
                // destruction each remove the ticker.
                handler.postDelayed(progressTicker, 500);
            } catch (IllegalStateException e) {
                Logger.error(TAG, "MediaPlayer: play invalid state");
            }
        } else {
            Logger.error(TAG, "MediaPlayer: play wrong state=" + playbackState);
        }
    }

    public void pause() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        }

        try {
            mediaPlayer.pause();
            playbackState = PlaybackState.PAUSED;
            // The position is read after pausing, so both play() and a recreated surface resume
            // from this point.
            seekPosition = mediaPlayer.getCurrentPosition();
            handler.removeCallbacks(progressTicker);

            showControls();
        } catch (IllegalStateException e) {
            Logger.error(TAG, "MediaPlayer: pause invalid state");
        }
    }

    private void showControls() {

        // The overlay is made visible inside the callback passed to TaskRunner.execute rather than
        // directly.
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void callback(Exception e) {
                contentView.setVisibility(View.VISIBLE);
            }
        });
    }

    // Scales the surface so the whole video fits into the available screen area
    private void adjustVideoSize() {
        int screenWidth = StringUtils.getScreenWidth(getContext());
        int screenHeight = StringUtils.getScreenHeight(getContext());

        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();

        // The larger of the two ratios makes the limiting side fill its space. For example, a
        // 1280x720 video on a 640x1200 screen with an 80 px status bar gives max(2.0, 0.64) = 2.0,
        // so the surface is 640x360. A 320x240 video gives a ratio of 0.5 and is scaled up to
        // 640x480.
        float ratio = Math.max(videoWidth / (float) screenWidth, videoHeight / ((float) screenHeight - StringUtils.getStatusBarHeight(getContext())));
        videoWidth = (int) Math.ceil(videoWidth / ratio);
        videoHeight = (int) Math.ceil(videoHeight / ratio);

        surfaceView.setLayoutParams(new LayoutParams(videoWidth, videoHeight, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));

        Logger.info(TAG, "video size:" + videoWidth + ", height:" + videoHeight + ", screenWidth" + screenWidth + ", screenHeight:" + screenHeight);
    }

    private void playExternally(String path) {
        FileOpenUtils.openFile(getContext(), path);
    }

    private String formatTime(int milliSeconds) {
        return NumberFormatter.formatDuration(milliSeconds);
    }

    // Reschedules itself every 500 ms while playback runs
    class ProgressTicker implements Runnable {
        @Override
        public void run() {
            handler.postDelayed(progressTicker, 500);
        }
    }

    /**
     * IDLE is only the initial value, and PREPARING is set only by setVideoPath.
     */
    enum PlaybackState {
        IDLE,
        PREPARED,
        PREPARING,
        STARTED,
        PAUSED,
        STOPPED,
        COMPLETED
    }
}
