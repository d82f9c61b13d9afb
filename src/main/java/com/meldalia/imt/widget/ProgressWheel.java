/*
 * The wheel animates by redrawing itself. Each onDraw advances angle by the time elapsed since
 * lastFrame and posts the next frame, so no animator or handler is kept. A lastFrame of 0 marks
 * the first frame after spin or after the view becomes visible again. That frame draws without
 * advancing, so time spent stopped or hidden is not added as a sudden jump.
 */
package com.meldalia.imt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round busy indicator: an arc that runs around a circle while the wheel spins. It spins from
 * inflation until stopSpinning; spin starts it again.
 */
public class ProgressWheel extends View {
    /**
     * Degrees the arc travels in a second, and the length of the arc.
     */
    private static final float SPEED = 230f;
    private static final float ARC = 90f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = true;
    private float angle;
    private long lastFrame;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(2 * density);
        barPaint.setColor(0xFF5588FF);
    }

    public void spin() {
        if (!spinning) {
            spinning = true;
            lastFrame = 0;
            invalidate();
        }
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After stopSpinning nothing is drawn and no next frame is posted, so the drawing loop
        // ends here.
        if (!spinning) {
            return;
        }
        float inset = barPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // The arc fits the largest square centred in the padded area, inset by half the stroke so
        // the stroke is not clipped at the edges.
        float size = Math.min(bounds.width(), bounds.height());
        bounds.inset((bounds.width() - size) / 2, (bounds.height() - size) / 2);

        long now = SystemClock.uptimeMillis();
        if (lastFrame != 0) {
            // Example: 16 ms between frames moves the arc 230 × 16 / 1000 ≈ 3.7 degrees; the
            // modulo keeps angle below 360.
            angle = (angle + SPEED * (now - lastFrame) / 1000f) % 360f;
        }
        lastFrame = now;
        // Subtracting 90 puts angle 0 at twelve o'clock, because drawArc measures its start angle
        // from three o'clock.
        canvas.drawArc(bounds, angle - 90f, ARC, false, barPaint);
        // Next frame only while the wheel can be seen.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            lastFrame = 0;
            invalidate();
        }
    }
}
