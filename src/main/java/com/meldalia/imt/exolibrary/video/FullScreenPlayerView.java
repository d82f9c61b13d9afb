/*
 * Fullscreen player view built on PlayerStateView. The constructor stacks two overlays, a gesture
 * view and a lock control view, then inflates a title bar with back, resize, report, save and
 * track buttons into the controller's top area and an exit-fullscreen button into its bottom area.
 * Locking is shared state between the two overlays: while locked, gestures are refused, controls
 * are disabled and a single tap only unlocks. The resize button flips the player's resize mode
 * between 1 and 2, and the host learns about lock changes through LockClickListener.
 */
package com.meldalia.imt.exolibrary.video;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.LockControlView;
import app.share.PlayerStateView;
import app.share.VideoGestureView;

import com.blizchat.R;

public class FullScreenPlayerView extends PlayerStateView {

    protected VideoGestureView gestureControlView;
    protected AppCompatImageView exitFullScreenView;
    protected TextView titleView;
    protected View backView;
    protected ImageView adjustScreenView;
    protected LockControlView lockControlView;
    protected View reportView;

    /**
     * Optional host callback; lock changes still apply when it is null.
     */
    private LockClickListener lockClickListener;
    private ImageView saveView;
    private ImageView trackSelectView;

    public FullScreenPlayerView(Context context) {
        this(context, null);
    }

    public FullScreenPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenPlayerView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The gesture overlay is added before the lock overlay.
        addOverlayView(createPreview());
        addOverlayView(createLoading());
        createControls();
        createExitFullScreenButton();
    }

    private View createPreview() {
        gestureControlView = new VideoGestureView(getContext());
        gestureControlView.setOnGestureListener(gestureListener);
        return gestureControlView;
    }

    private View createLoading() {
        lockControlView = new LockControlView(getContext());
        lockControlView.setOnLockControlListener(lockControlListener);
        // The lock view is registered as the controller view's animator listener, so the
        // controller reports its animations to it.
        getControllerView().setAnimatorListener(lockControlView);
        return lockControlView;
    }

    private void createControls() {
        View controls = View.inflate(getContext(), R.layout.full_screen_title_layout, controller.getExoControllerTop());
        titleView = controls.findViewById(R.id.exo_controls_title);
        backView = controls.findViewById(R.id.action_back_btn);
        adjustScreenView = controls.findViewById(R.id.adjust_screen);
        reportView = controls.findViewById(R.id.report);
        saveView = controls.findViewById(R.id.save);
        trackSelectView = controls.findViewById(R.id.track_select);
        initResizeButton();
    }

    private void createExitFullScreenButton() {
        View controls = View.inflate(getContext(), R.layout.full_screen_btn, controller.getExoControllerBottom());
        exitFullScreenView = controls.findViewById(R.id.exo_video_fullscreen);
        exitFullScreenView.setImageResource(R.drawable.ic_fullscreen_exit_white);
    }

    private void initResizeButton() {
        // Only resize modes 1 and 2 set an icon; any other mode keeps the layout's image, and a
        // click then does nothing.
        if (getResizeMode() == 2) {
            adjustScreenView.setImageResource(R.drawable.width_adjust);
        } else if (getResizeMode() == 1) {
            adjustScreenView.setImageResource(R.drawable.height_adjust);
        }
        adjustScreenView.setOnClickListener(v -> onResizeClick(v));
    }

    // Toggles the resize mode between 2 and 1
    private void onResizeClick(View v) {
        // Example: in mode 2 a click sets mode 1, and the next click sets mode 2 again.
        if (getResizeMode() == 2) {
            adjustScreenView.setImageResource(R.drawable.width_adjust);
            setResizeMode(1);
        } else if (getResizeMode() == 1) {
            adjustScreenView.setImageResource(R.drawable.height_adjust);
            setResizeMode(2);
        }
    }

    public void setOnLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public View getExitFullScreenView() {
        return exitFullScreenView;
    }

    public View getBackView() {
        return backView;
    }

    public View getReportView() {
        return reportView;
    }

    public ImageView getSaveView() {
        return saveView;
    }

    public View getAudioTrackSelectView() {
        return trackSelectView;
    }

    public void setTitle(String text) {
        titleView.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With gestures disabled the touch is not consumed, so it passes on to other handlers.
        if (!gestureEnabled) {
            return false;
        }
        return gestureControlView.getGestureDetector().onTouchEvent(event);
    }

    public VideoGestureView getGestureControlView() {
        return gestureControlView;
    }

    /**
     * Locking disables controls, notifies the host, hides the preview and shows the ready state;
     * unlocking re-enables controls, notifies the host, shows the controller and then the preview
     * only.
     */
    private LockControlView.LockListener lockControlListener =
            new LockControlView.LockListener() {
                @Override
                public void onLock() {
                    setControlEnable(false);
                    if (lockClickListener != null) {
                        lockClickListener.onLocked();
                    }
                    getControllerView().hidePreview();
                    getControllerView().showReadyState();
                }

                @Override
                public void onUnlock() {
                    setControlEnable(true);
                    if (lockClickListener != null) {
                        lockClickListener.onUnlocked();
                    }
                    showController(true);
                    getControllerView().showPreviewOnly();
                }

                // The lock view asks this view for the controller's visibility and show timeout.
                @Override
                public boolean isControllerVisible() {
                    return isPreviewVisible();
                }

                @Override
                public long getControllerTimeoutMs() {
                    return getControllerShowTimeoutMs();
                }
            };

    private VideoGestureView.GestureCallback gestureListener =
            new VideoGestureView.GestureCallback() {
                @Override
                public void onSingleTap() {
                    // While locked a tap only unlocks; the controls are not toggled by that tap.
                    if (lockControlView.isLocked()) {
                        lockControlView.unlock();
                    } else {
                        toggleControls();
                    }
                }

                @Override
                public void onRequestPause() {
                    pause();
                }

                @Override
                public void onRequestPlay() {
                    play();
                }

                @Override
                public void onRequestSeek(long position) {
                    seekTo(position);
                }

                @Override
                public long getPlayerPosition() {
                    return getCurrentPosition();
                }

                @Override
                public long getPlayerDuration() {
                    return getDuration();
                }

                @Override
                public boolean isGestureEnabled() {
                    // Gestures are refused without a player or while locked.
                    return getPlayer() != null && !lockControlView.isLocked();
                }

                @Override
                public void onShowPreview() {
                    getControllerView().showPreviewOnly();
                }
            };

    /**
     * Host callbacks, called after the control enabled state has changed and before the preview is
     * updated.
     */
    public interface LockClickListener {
        void onLocked();
        void onUnlocked();
    }
}
