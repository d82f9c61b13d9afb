/*
 * Places a scan tip text view centered just below the camera framing rect and builds the tip's
 * styled text once after inflation. The framing rect can be missing at the first layout, so
 * onLayout hides the tip and retries the layout every 100 ms until CameraManager supplies it.
 * setIsPC decides whether the placed tip is shown or gone.
 */
package com.meldalia.imt.qrcode.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.share.CameraManager;
import app.share.CenteredDrawableSpan;
import app.share.TaskRunner;

import com.blizchat.R;

public class FinderLayout extends FrameLayout {

    private TextView tipView;
    private int tipMargin = 0;
    /** The tip tells how to scan a phone's code, so a scan of a PC's code hides it. */
    private boolean isPC;

    public FinderLayout(Context context) {
        super(context);
        loadTipMargin();
    }

    public FinderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTipMargin();
    }

    public FinderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTipMargin();
    }

    private void loadTipMargin() {
        // Gap in pixels between the framing rect's bottom and the tip's top.
        tipMargin = getResources().getDimensionPixelSize(R.dimen.common_30);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tipView = (TextView) findViewById(R.id.scan_tip);
        initTipText();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Without a CameraManager the tip keeps its position and visibility, and no retry is
        // scheduled.
        if (CameraManager.get() == null) {
            return;
        }
        if (CameraManager.get().getFramingRect() == null) {
            // Framing rect not available yet; lay out again shortly
            tipView.setVisibility(INVISIBLE);

            // Each delayed requestLayout runs onLayout again, which loops in 100 ms steps until
            // the rect appears.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    FinderLayout.this.requestLayout();
                }
            }, 100);
        } else {
            Rect frameRect = CameraManager.get().getFramingRect();
            layoutTip(tipView, frameRect);
            tipView.setVisibility(isPC ? GONE : VISIBLE);
        }
    }

    public void setIsPC(boolean isPC) {
        this.isPC = isPC;
        // Visibility is only set in onLayout, so a new layout pass is what applies the flag.
        requestLayout();
    }

    private void layoutTip(View view, Rect frameRect) {
        int viewHeight = view.getMeasuredHeight();
        int viewWidth = view.getMeasuredWidth();
        // Measured sizes center the tip; for example a layout width of 1080 and a tip width of 600
        // give left 240, and a frame bottom of 900 with a margin of 90 puts the tip's top at 990.
        int layoutLeft = (getMeasuredWidth() - viewWidth) / 2;
        view.layout(layoutLeft, frameRect.bottom + tipMargin,
                viewWidth + layoutLeft, frameRect.bottom + tipMargin + viewHeight);

    }

    private void initTipText() {
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            SpannableStringBuilder builder;

            @Override
            public void execute() {
                // The text is tip1, two spaces, then tip2. The icon span covers only the first
                // space: with a tip1 of length 5 the icon sits at index 5, the space at 6 stays as
                // a gap, and the colored tip2 starts at 7.
                builder = new SpannableStringBuilder();
                String tip1 = getResources().getString(R.string.qr_scan_code_tip1);
                builder.append(tip1);

                builder.append("  ");
                Drawable qrdrawable = getResources().getDrawable(R.drawable.scan_qr_code);
                // A drawable span measures itself from its bounds, so the icon gets its minimum
                // size.
                qrdrawable.setBounds(0, 0, qrdrawable.getMinimumWidth(), qrdrawable.getMinimumHeight());
                CenteredDrawableSpan span2 = new CenteredDrawableSpan(qrdrawable);
                builder.setSpan(span2, tip1.length(), tip1.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                int start = builder.length();
                String tip2 = getResources().getString(R.string.qr_scan_code_tip2);
                builder.append(tip2);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2F9CF6)),
                        start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            @Override
            public void callback(Exception e) {
                // Runs after execute has built the text.
                tipView.setText(builder);
            }
        });
    }
}
