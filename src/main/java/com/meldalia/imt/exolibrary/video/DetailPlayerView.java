/*
 * Player view for a detail screen, built on PlayerStateView. The constructor lays a gesture
 * overlay over the video, inflates a title bar into the controller's top area and a fullscreen
 * button into its bottom area. Every touch on the view goes to the gesture view's detector, and
 * its callbacks map onto the base view's playback calls: a single tap toggles the controls, while
 * pause, play and seek requests go straight to the player. Getters expose the back, report and
 * fullscreen views so the host can attach its own click handling.
 */
package com.meldalia.imt.exolibrary.video;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.share.PlayerStateView;
import app.share.VideoGestureView;

import com.blizchat.R;

public class DetailPlayerView extends PlayerStateView {

    protected VideoGestureView gestureControlView;
    protected AppCompatImageView enterFullScreenView;
    protected TextView titleView;
    protected View backView;
    protected View reportView;

    public DetailPlayerView(Context context) {
        // The shorter constructors delegate with null attributes and style 0, so all three run the
        // same setup.
        this(context, null);
    }

    public DetailPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The overlay and inflated views are created in the constructor, so titleView and the
        // getter results are set once construction ends.
        addOverlayView(createPreview());
        createLoading();
        createControls();
    }

    private View createPreview() {
        gestureControlView = new VideoGestureView(getContext());
        gestureControlView.setOnGestureListener(gestureListener);
        // Only the volume and brightness gestures are switched off here; the others keep the
        // gesture view's defaults.
        gestureControlView.setVolumeEnable(false);
        gestureControlView.setBrightnessEnable(false);
        return gestureControlView;
    }

    private void createLoading() {
        // The title bar is inflated into the controller's top container, so it sits with the other
        // controller parts rather than over the video.
        View controls = View.inflate(getContext(), R.layout.detail_title_bar_layout, controller.getExoControllerTop());
        titleView = controls.findViewById(R.id.exo_controls_title);
        backView = controls.findViewById(R.id.action_back_btn);
        reportView = controls.findViewById(R.id.report);
    }

    private void createControls() {
        View controls = View.inflate(getContext(), R.layout.full_screen_btn, controller.getExoControllerBottom());
        enterFullScreenView = controls.findViewById(R.id.exo_video_fullscreen);
        enterFullScreenView.setImageResource(R.drawable.ic_fullscreen_white);
    }

    public View getEnterFullScreenView() {
        return enterFullScreenView;
    }

    public View getBackView() {
        return backView;
    }

    public View getReportView() {
        return reportView;
    }

    public void setTitle(String text) {
        // Null or empty text shows a blank title.
        titleView.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned as-is, so whether a touch is consumed is decided by
        // the gesture view.
        return gestureControlView.getGestureDetector().onTouchEvent(event);
    }

    private VideoGestureView.GestureCallback gestureListener =
            new VideoGestureView.GestureCallback() {
                @Override
                public void onSingleTap() {
                    toggleControls();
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
                    // Gestures apply only while a player is attached.
                    return getPlayer() != null;
                }

                @Override
                public void onShowPreview() {
                    getControllerView().showPreviewOnly();
                }
            };
}
