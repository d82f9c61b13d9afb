/*
 * Base class for animated drawables. A subclass supplies the frame drawing and a list of
 * ValueAnimators, while this class owns the shared Paint, colour, alpha and filter, and the
 * start/stop cycle. start creates the animators once and hooks each one to a listener that calls
 * invalidateSelf, which reaches the host view through the drawable callback. stop unhooks the
 * animators and ends them.
 */
package com.meldalia.uikit.widget.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A loading animation drawn by AVLoadingIndicatorView. A subclass draws one frame with the given
 * paint (already set to the indicator colour) and makes the animators that move it; their updates
 * call invalidateSelf().
 */
public abstract class Indicator extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until the first start, then kept so that later starts reuse the same animators.
     */
    private ArrayList<ValueAnimator> animators;
    private int alpha = 255;
    /**
     * A single shared instance, so stop removes exactly the listener that start added.
     */
    private final ValueAnimator.AnimatorUpdateListener repaintListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidateSelf();
                }
            };

    public Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // getAlpha returns this stored value rather than reading it back from the paint.
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever colour or alpha is set.
        return PixelFormat.TRANSLUCENT;
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public float exactCenterX() {
        return getBounds().exactCenterX();
    }

    public float exactCenterY() {
        return getBounds().exactCenterY();
    }

    @Override
    public void start() {
        // If onCreateAnimators returns null, nothing starts and the next start calls it again.
        if (animators == null) {
            animators = onCreateAnimators();
        }
        // The running check stops a second start from adding the listener twice or restarting
        // animators mid-cycle.
        if (animators == null || isRunning()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            animator.addUpdateListener(repaintListener);
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // The listener comes off before end(), so the jump to the final value does not trigger
            // a repaint.
            animator.removeUpdateListener(repaintListener);
            if (animator.isStarted()) {
                animator.end();
            }
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            // The indicator counts as running as soon as any one animator has started, even if the
            // others have not.
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Redraws the frame so it fits the new bounds.
        invalidateSelf();
    }
}
