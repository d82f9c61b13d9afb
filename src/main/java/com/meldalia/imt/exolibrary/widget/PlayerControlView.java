/*
 * Builds a FrameLayout with an empty top bar for other views and a bottom bar of play/pause icon,
 * position text, seek bar and duration text, and starts hidden. setPlayer listens to one player at
 * a time and refreshes the icon and times when its state changes. While shown, a runnable that
 * posts itself again refreshes position, buffered position and duration each second, and another
 * hides the controls after showTimeoutMs; hide and detach cancel both. The user's play, pause and
 * seek pass through dispatchPlayWhenReady and dispatchSeek, which choose between the control
 * dispatcher and the player.
 */
package com.meldalia.imt.exolibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.share.NumberFormatter;
import app.share.PlayerEventListener;

import com.blizchat.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

/**
 * Controls of a player view: a top bar that the player views fill with their own title views, and
 * a bottom bar with play/pause, position, seek bar and duration (player views may add buttons to
 * it). The user's play, pause and seek go through the control dispatcher when one is set, else
 * straight to the player. Shown, the controls hide themselves after the show timeout.
 */
public class PlayerControlView extends FrameLayout {

    /**
     * Hears the controls appear and disappear.
     */
    public interface AnimatorListener {
        /**
         * Called only when the controls go from hidden to shown, not on each show() while they are
         * already up.
         */
        void onControllerShow();

        /**
         * Called by hide() only when the controls were visible.
         */
        void onControllerHide();
    }

    private static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;
    private static final long PROGRESS_UPDATE_MS = 1000L;

    private final FrameLayout topBar;
    private final LinearLayout bottomBar;
    private final ImageView playPauseButton;
    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar seekBar;

    private Player player;
    private Player.EventListener eventListener;
    private PlayerEventListener controlDispatcher;
    private AnimatorListener animatorListener;
    /**
     * Milliseconds the controls stay up after the latest show or seek; 0 or less turns auto-hide
     * off.
     */
    private int showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
    /**
     * True while the user holds the seek bar thumb; updateProgress then leaves the position text
     * and thumb alone.
     */
    private boolean dragging;

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = getResources().getDimensionPixelSize(R.dimen.common_10);

        topBar = new FrameLayout(context);
        addView(topBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(padding, padding, padding, padding);
        addView(bottomBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        playPauseButton = new ImageView(context);
        playPauseButton.setImageResource(R.drawable.video_icon_play);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player this calls play(), which returns at once, so the tap does
                // nothing.
                if (player != null && player.getPlayWhenReady()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        bottomBar.addView(playPauseButton);

        positionView = createTimeView(context);
        bottomBar.addView(positionView);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(seekListener);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        durationView = createTimeView(context);
        bottomBar.addView(durationView);

        // Starts hidden; updateProgress posts itself again only while visible, so nothing ticks
        // until the controls are shown.
        setVisibility(GONE);
    }

    private static TextView createTimeView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setText(NumberFormatter.formatDuration(0L));
        return view;
    }

    public ViewGroup getExoControllerTop() {
        return topBar;
    }

    public ViewGroup getExoControllerBottom() {
        return bottomBar;
    }

    public void setPlayer(Player player) {
        // Setting the same player again returns early, so no second listener is added.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            // The old player's listener is removed before switching, so its events no longer reach
            // this view.
            this.player.removeListener(eventListener);
        }
        this.player = player;
        if (player != null) {
            final Player listened = player;
            eventListener = new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // The player may have been swapped out since; only the current one counts.
                    if (PlayerControlView.this.player == listened) {
                        updatePlayPauseButton();
                        updateProgress();
                    }
                }
            };
            player.addListener(eventListener);
        }
        // The refresh runs even for a null player, which shows the play icon and zero times.
        updatePlayPauseButton();
        updateProgress();
    }


    /**
     * Receives the user's play/pause and seeks; null sends them straight to the player.
     */
    public void setControlDispatcher(PlayerEventListener dispatcher) {
        this.controlDispatcher = dispatcher;
    }

    public void setAnimatorListener(AnimatorListener listener) {
        this.animatorListener = listener;
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /**
     * 0 or less keeps the controls shown until hide() is called.
     */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
        // While visible, the hide timer restarts from now with the new timeout.
        if (isVisible()) {
            scheduleHide();
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        playPauseButton.setVisibility(VISIBLE);
        showBars();
    }

    /**
     * Shows the position and seek bar without the play/pause button.
     */
    public void showPreviewOnly() {
        playPauseButton.setVisibility(GONE);
        showBars();
    }

    public void hidePreview() {
        hide();
    }

    public void hide() {
        if (!isVisible()) {
            return;
        }
        // Both runnables are removed, so neither a late hide nor a progress tick runs while
        // hidden.
        setVisibility(GONE);
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
        if (animatorListener != null) {
            animatorListener.onControllerHide();
        }
    }

    /**
     * Brings the play/pause button and the progress up to the player's current state.
     */
    public void showReadyState() {
        updatePlayPauseButton();
        updateProgress();
    }

    public void play() {
        dispatchPlayWhenReady(true);
    }

    public void pause() {
        dispatchPlayWhenReady(false);
    }

    private void showBars() {
        // Read before showing, so onControllerShow fires only on the hidden-to-shown change; a
        // repeated show() just restarts the hide timer.
        boolean wasVisible = isVisible();
        setVisibility(VISIBLE);
        updatePlayPauseButton();
        updateProgress();
        scheduleHide();
        if (!wasVisible && animatorListener != null) {
            animatorListener.onControllerShow();
        }
    }

    private void scheduleHide() {
        // A pending hide is cancelled first, so the timeout counts from the latest call.
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    private void dispatchPlayWhenReady(boolean playWhenReady) {
        if (player == null) {
            return;
        }
        // A dispatcher takes over applying the change, and the player is not changed here in that
        // case.
        if (controlDispatcher != null) {
            controlDispatcher.onPlayWhenReadyChanged(player, playWhenReady);
        } else {
            player.setPlayWhenReady(playWhenReady);
        }
        // The icon is read back from the player, so it changes only if the player's playWhenReady
        // really changed.
        updatePlayPauseButton();
    }

    private void dispatchSeek(long positionMs) {
        if (player == null) {
            return;
        }
        if (controlDispatcher != null) {
            // Seeks stay in the current window; positionMs comes straight from the seek bar, which
            // works in milliseconds.
            controlDispatcher.onSeekProcessed(player, player.getCurrentWindowIndex(), positionMs);
        } else {
            player.seekTo(player.getCurrentWindowIndex(), positionMs);
        }
    }

    private void updatePlayPauseButton() {
        boolean playing = player != null && player.getPlayWhenReady();
        playPauseButton.setImageResource(playing ? R.drawable.video_icon_pause : R.drawable.video_icon_play);
    }

    private void updateProgress() {
        // Removing the pending tick first keeps a single progress loop, though this runs from the
        // player listener, from show and from the tick itself.
        removeCallbacks(updateProgressAction);
        long duration = player == null ? 0 : player.getDuration();
        // An unknown duration (C.TIME_UNSET) or a negative value becomes 0, which gives an empty
        // bar.
        if (duration == C.TIME_UNSET || duration < 0) {
            duration = 0;
        }
        long position = player == null ? 0 : player.getCurrentPosition();
        long buffered = player == null ? 0 : player.getBufferedPosition();
        durationView.setText(NumberFormatter.formatDuration(duration));
        if (!dragging) {
            positionView.setText(NumberFormatter.formatDuration(position));
            // Values are milliseconds clipped to Integer.MAX_VALUE: a 185000 ms track at position
            // 61000 gives max 185000 and progress 61000.
            seekBar.setMax((int) Math.min(duration, Integer.MAX_VALUE));
            seekBar.setProgress((int) Math.min(position, Integer.MAX_VALUE));
        }
        // The buffered position is updated even while the user drags.
        seekBar.setSecondaryProgress((int) Math.min(buffered, Integer.MAX_VALUE));
        // The loop posts itself again every second only while visible and with a player.
        if (isVisible() && player != null) {
            postDelayed(updateProgressAction, PROGRESS_UPDATE_MS);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * constructor registers it.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // While dragging, the time text follows the thumb, since updateProgress leaves it
                // alone then.
                positionView.setText(NumberFormatter.formatDuration(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            dragging = true;
            // The controls stay up while the bar is dragged.
            removeCallbacks(hideAction);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            // The seek is sent only on release, to the thumb's position in milliseconds, and the
            // hide timer then restarts.
            dispatchSeek(bar.getProgress());
            scheduleHide();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending hide and progress runnables are dropped so none runs after the view leaves the
        // window.
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
    }
}
