/*
 * Draws a circular progress indicator: a translucent full ring with a white arc over it, and the
 * arc's sweep follows the progress field. setProgress animates that field between two clamped
 * percents with a ValueAnimator. Each animation frame stores the value and calls invalidate, so
 * onDraw redraws the arc. A new call, or detaching from the window, cancels the running animator.
 */
package com.meldalia.imt.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round transfer progress: a faint ring with an arc over it for the percent done. setProgress moves
 * the arc from one percent to another in a short animation.
 */
public class RoundProgressBar extends View {
    private static final long ANIMATION_MS = 300L;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    /**
     * Current percent shown, 0 to 100 as a float; only the animator's update listener writes it,
     * and onDraw reads it.
     */
    private float progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are given in dp and turned into pixels with the screen density, so 3
        // becomes 9 px at density 3.
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(0x66FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        // Round caps give the open arc rounded ends; the closed ring has no ends to cap.
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setColor(Color.WHITE);
    }

    /**
     * Moves the arc from percent from to percent to (0 to 100).
     */
    public void setProgress(int from, int to) {
        if (animator != null) {
            // Cancelling the previous animator stops its listener from overwriting progress with
            // values from the old range.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(clamp(from), clamp(to));
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Pins a percent into 0..100, so -5 gives 0 and 140 gives 100, and the sweep stays within one
     * full turn.
     */
    private static float clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it does not keep invalidating a view that is no longer shown.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        // The diameter is the smaller content side minus one stroke width, so the stroke, which is
        // centred on the path, stays inside the padding; 100x80 content with a 9 px stroke gives
        // 71.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0) {
            return;
        }
        // Centres the square in the content area on both axes.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawOval(bounds, ringPaint);
        // The arc starts at -90 degrees (12 o'clock) and sweeps clockwise; 25 percent gives 90
        // degrees, a quarter turn.
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, arcPaint);
    }
}
