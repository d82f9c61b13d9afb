/*
 * Hosts one Indicator drawable, sizes it to the padded content area, forwards its invalidations so
 * the view redraws, and draws it on each frame. Its animation runs only while the view is attached
 * and shown: setIndicator, attaching and visibility changes all call updateAnimation, and
 * detaching stops it. The colour is held here so it carries over when the indicator is swapped.
 */
package com.meldalia.uikit.widget.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows an Indicator (a loading animation drawable) filling the view, animated while the view is
 * shown and attached.
 */
public class AVLoadingIndicatorView extends View {

    private Indicator indicator;
    /**
     * Opaque white by default, and applied to every indicator passed to setIndicator.
     */
    private int indicatorColor = 0xFFFFFFFF;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(Indicator d) {
        // Passing the current instance does nothing, so that indicator is not restarted.
        if (indicator == d) {
            return;
        }
        if (indicator != null) {
            // The old indicator is unhooked before it stops, so it no longer invalidates this
            // view.
            indicator.setCallback(null);
            indicator.stop();
        }
        indicator = d;
        if (d != null) {
            d.setColor(indicatorColor);
            d.setCallback(this);
            // Before the first layout the width and height are 0, so these bounds may be empty.
            // onSizeChanged sets them again once the size is known.
            d.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            updateAnimation();
        }
        postInvalidate();
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        if (indicator != null) {
            indicator.setColor(color);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming the indicator lets its invalidateSelf and scheduling calls reach this view.
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        if (dr == indicator) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indicator != null) {
            indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            // Saving and restoring the canvas keeps any transform or clip the indicator applies
            // from reaching later drawing.
            int save = canvas.save();
            indicator.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (indicator != null) {
            indicator.stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        if (indicator == null) {
            return;
        }
        // isShown also checks the visibility of the ancestors, so hiding a parent stops the
        // animation.
        if (isAttachedToWindow() && isShown()) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }
}
