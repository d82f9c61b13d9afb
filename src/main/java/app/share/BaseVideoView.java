package app.share;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blizchat.R;
import com.google.android.exoplayer2.Player;
import com.meldalia.imt.exolibrary.widget.PlayerControlView;

/**
 * Player view: the video area (id content), an overlay layer for the subclasses' views, a
 * buffering view that shows while the player buffers, and the controls on top. The player is
 * attached with setPlayer.
 */
public class BaseVideoView extends FrameLayout {

    private static final int DEFAULT_CONTROLLER_TIMEOUT_MS = 5000;

    protected final FrameLayout contentFrame;
    protected final FrameLayout overlayLayout;
    protected final PlayerControlView controller;
    /**
     * Set by subclasses; shown while the player buffers.
     */
    protected View bufferingView;
    protected boolean useController = true;
    /**
     * Whether a touch may hide the shown controls.
     */
    protected boolean controllerHideOnTouch = true;
    private int controllerShowTimeoutMs = DEFAULT_CONTROLLER_TIMEOUT_MS;
    private Player player;

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contentFrame = new FrameLayout(context);
        contentFrame.setId(R.id.content);
        contentFrame.setBackgroundColor(Color.BLACK);
        contentFrame.addView(new SurfaceView(context), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        overlayLayout = new FrameLayout(context);
        addView(overlayLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        controller = new PlayerControlView(context);
        controller.setShowTimeoutMs(controllerShowTimeoutMs);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Attaches the player (null detaches) to the view and its controls.
     */
    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        this.player = player;
        controller.setPlayer(player);
        if (player != null) {
            final Player listened = player;
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // A player detached since then no longer drives this view.
                    if (BaseVideoView.this.player == listened) {
                        updateBuffering(playbackState);
                    }
                }
            });
        } else if (bufferingView != null) {
            bufferingView.setVisibility(GONE);
        }
    }

    private void updateBuffering(int playbackState) {
        if (bufferingView != null) {
            bufferingView.setVisibility(playbackState == Player.STATE_BUFFERING ? VISIBLE : GONE);
        }
    }

    /**
     * Hands the controls the current player and show timeout before they are shown.
     */
    protected void prepareController() {
        controller.setPlayer(player);
        controller.setShowTimeoutMs(controllerShowTimeoutMs);
    }

    /**
     * Shows the controls for the show timeout. Without a player they show only when forced.
     */
    public void showController(boolean forced) {
        if (!useController || (!forced && player == null)) {
            return;
        }
        prepareController();
        controller.show();
    }

    public void setControllerHideOnTouch(boolean hideOnTouch) {
        this.controllerHideOnTouch = hideOnTouch;
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    /**
     * 0 or less keeps the controls shown until hidden.
     */
    public void setControllerShowTimeoutMs(int timeoutMs) {
        this.controllerShowTimeoutMs = timeoutMs;
        controller.setShowTimeoutMs(timeoutMs);
    }

    /**
     * Whether the controls are on screen.
     */
    public boolean isPreviewVisible() {
        return controller.isVisible();
    }
}
