/*
 * Player view for audio playback, built on PlayerStateView, with a title bar inflated into the
 * controller's top area. The constructor pins the controller on screen: controls are disabled,
 * touches do not hide it, the start button is off and the preview always shows. It exposes the
 * back and report views and a title setter.
 */
package com.meldalia.imt.exolibrary.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.share.PlayerStateView;

import com.blizchat.R;

public class MusicPlayerView extends PlayerStateView {

    protected TextView titleView;
    protected View backView;
    protected View reportView;

    public MusicPlayerView(Context context) {
        this(context, null);
    }

    public MusicPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createPreview();
    }

    /**
     * The show timeout of Integer.MAX_VALUE ms is 2,147,483,647 ms, about 24.8 days, so the
     * controller does not time out in practice, and the other setters keep taps from changing what
     * is shown.
     */
    private void createPreview() {
        createLoading();
        // timer for always show
        setControllerShowTimeoutMs(Integer.MAX_VALUE);
        setControlEnable(false);
        showController(true);
        setControllerHideOnTouch(false);
        setShowStartButton(false);
        setAlwaysShowPreView(true);
    }

    private void createLoading() {
        View controls = View.inflate(getContext(), R.layout.detail_title_bar_layout, controller.getExoControllerTop());
        titleView = controls.findViewById(R.id.exo_controls_title);
        backView = controls.findViewById(R.id.action_back_btn);
        reportView = controls.findViewById(R.id.report);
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
}
