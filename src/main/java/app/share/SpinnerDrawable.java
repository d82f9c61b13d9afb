/*
 * Draws a progress arc only while started: start and stop flip one running flag, pass the call on
 * to the chosen strategy and invalidate, and draw hands the shared paint to the strategy. The arc
 * rectangle is recomputed on every bounds change. It is handed out, like the paint, as the same
 * live object, so the strategy always draws with the current bounds and colour.
 */
package app.share;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A circular progress drawable: a stroked arc inside its bounds, drawn and animated by a
 * SpinnerStrategy (a RingSpinner built from SpinnerParams, or a RotatingArcSpinner without them).
 */
public class SpinnerDrawable extends Drawable implements Animatable {
    private final RectF arcRect = new RectF();
    private final Paint paint;
    private final float strokeWidth;
    private final SpinnerStrategy strategy;
    private boolean running;

    public SpinnerDrawable(SpinnerParams params, float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (params != null) {
            // The paint starts with the first colour, so params.colors must have at least one
            // entry; without params the paint keeps Paint's default colour.
            paint.setColor(params.colors[0]);
            strategy = new RingSpinner(this, params);
        } else {
            strategy = new RotatingArcSpinner(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A stopped drawable draws nothing, so stop leaves the arc hidden rather than frozen.
        if (running) {
            strategy.draw(canvas, paint);
        }
    }

    /**
     * The arc sits half a stroke inside the bounds so the stroke is not clipped.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Example: bounds 0 to 100 with a 4 px stroke give 2.5 to 97.5, that is half the stroke
        // plus half a pixel on each side.
        arcRect.left = bounds.left + strokeWidth / 2f + .5f;
        arcRect.right = bounds.right - strokeWidth / 2f - .5f;
        arcRect.top = bounds.top + strokeWidth / 2f + .5f;
        arcRect.bottom = bounds.bottom - strokeWidth / 2f - .5f;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The running check makes a repeated start (and, below, a repeated stop) do nothing, so
        // the strategy is never started or stopped twice in a row.
        if (running) {
            return;
        }
        running = true;
        strategy.start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        strategy.stop();
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void refresh() {
        invalidateSelf();
    }

    public Paint getPaint() {
        return paint;
    }

    public RectF getArcRect() {
        return arcRect;
    }
}
