package app.share;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blizchat.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoListener;
import com.meldalia.imt.exolibrary.widget.PlayerControlView;

/**
 * Player view: the video area (id content), an overlay layer for the subclasses' views, a
 * buffering view that shows while the player buffers, and the controls on top. The player is
 * attached with setPlayer. The picture keeps the video's aspect ratio: resize mode 1 fills the
 * width, 2 (the default) fills the height, centred and cropped where it overflows.
 */
public class BaseVideoView extends FrameLayout {

    private static final int DEFAULT_CONTROLLER_TIMEOUT_MS = 5000;
    private static final int RESIZE_MODE_FIXED_WIDTH = 1;
    private static final int RESIZE_MODE_FIXED_HEIGHT = 2;

    protected final FrameLayout contentFrame;
    protected final FrameLayout overlayLayout;
    protected final PlayerControlView controller;
    private final SurfaceView surfaceView;
    /**
     * Set by subclasses; shown while the player buffers.
     */
    protected View bufferingView;
    protected boolean useController = true;
    /**
     * Whether a touch may hide the shown controls.
     */
    protected boolean controllerHideOnTouch = true;
    /**
     * Whether touches go to a subclass's gesture view.
     */
    protected boolean gestureEnabled = true;
    private int resizeMode = RESIZE_MODE_FIXED_HEIGHT;
    /**
     * Width over height of the playing video; 0 while unknown.
     */
    private float videoAspectRatio;
    private int controllerShowTimeoutMs = DEFAULT_CONTROLLER_TIMEOUT_MS;
    private Player player;
    private VideoListener videoListener;
    private Player.EventListener eventListener;

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contentFrame = new FrameLayout(context);
        contentFrame.setId(R.id.content);
        contentFrame.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                if (videoAspectRatio > 0 && resizeMode == RESIZE_MODE_FIXED_WIDTH) {
                    height = (int) (width / videoAspectRatio);
                } else if (videoAspectRatio > 0 && resizeMode == RESIZE_MODE_FIXED_HEIGHT) {
                    width = (int) (height * videoAspectRatio);
                }
                setMeasuredDimension(width, height);
            }
        };
        contentFrame.addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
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

    public int getResizeMode() {
        return resizeMode;
    }

    /**
     * 1 fills the view's width with the picture, 2 its height.
     */
    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        surfaceView.requestLayout();
    }

    /**
     * Attaches the player (null detaches) to the view and its controls.
     */
    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null && this.player.getVideoComponent() != null) {
            this.player.getVideoComponent().clearVideoSurfaceView(surfaceView);
            this.player.getVideoComponent().removeVideoListener(videoListener);
        }
        if (this.player != null) {
            this.player.removeListener(eventListener);
        }
        this.player = player;
        if (player != null && player.getVideoComponent() != null) {
            final Player sized = player;
            player.getVideoComponent().setVideoSurfaceView(surfaceView);
            videoListener = new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                               float pixelWidthHeightRatio) {
                    if (BaseVideoView.this.player == sized && height > 0) {
                        videoAspectRatio = width * pixelWidthHeightRatio / height;
                        surfaceView.requestLayout();
                    }
                }
            };
            player.getVideoComponent().addVideoListener(videoListener);
        }
        controller.setPlayer(player);
        if (player != null) {
            final Player listened = player;
            eventListener = new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // A player detached since then no longer drives this view.
                    if (BaseVideoView.this.player == listened) {
                        updateBuffering(playbackState);
                    }
                }
            };
            player.addListener(eventListener);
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
