package com.meldalia.imt.snap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Capture button of the camera screen: a white disc in a ring. While counting (a recording) the
 * ring fills clockwise in red toward the maximum duration; the listener hears the start, each
 * change of the whole seconds left, and the end when the maximum is reached. In panel mode the
 * button is drawn at a smaller size.
 */
public class SnapButton extends View {

    public interface OnCountListener {
        /**
         * Whole seconds left, rounded up, each time it changes.
         */
        void onCount(int count);

        void onCountStart();

        /**
         * The maximum duration was reached; not called by stopCount or reset.
         */
        void onCountEnd();
    }

    private static final long TICK_MS = 50L;
    private static final float PANEL_SCALE = 0.7f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private OnCountListener countListener;
    private long maxDuration;
    private long countStartTime;
    private boolean counting;
    private float progress;
    private int lastCount = -1;
    private boolean panelMode;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!counting) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - countStartTime;
            if (elapsed >= maxDuration) {
                counting = false;
                progress = 1f;
                invalidate();
                if (countListener != null) {
                    countListener.onCountEnd();
                }
                return;
            }
            progress = (float) elapsed / maxDuration;
            int count = (int) ((maxDuration - elapsed + 999) / 1000);
            if (count != lastCount) {
                lastCount = count;
                if (countListener != null) {
                    countListener.onCount(count);
                }
            }
            invalidate();
            postDelayed(this, TICK_MS);
        }
    };

    public SnapButton(Context context) {
        this(context, null);
    }

    public SnapButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnapButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(5 * density);
        ringPaint.setColor(Color.argb(0x99, 0xff, 0xff, 0xff));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(5 * density);
        progressPaint.setColor(Color.RED);
        discPaint.setColor(Color.WHITE);
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnCountListener(OnCountListener listener) {
        this.countListener = listener;
    }

    public void startCount() {
        removeCallbacks(tick);
        countStartTime = SystemClock.uptimeMillis();
        counting = true;
        progress = 0f;
        lastCount = -1;
        if (countListener != null) {
            countListener.onCountStart();
        }
        post(tick);
    }

    /**
     * Stops counting and keeps the ring as it is.
     */
    public void stopCount() {
        counting = false;
        removeCallbacks(tick);
    }

    /**
     * Stops counting and empties the ring.
     */
    public void reset() {
        stopCount();
        progress = 0f;
        lastCount = -1;
        invalidate();
    }

    public void setPanelMode(boolean panelMode) {
        this.panelMode = panelMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (panelMode) {
            radius *= PANEL_SCALE;
        }
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawCircle(cx, cy, radius * 0.75f, discPaint);
        if (progress > 0f) {
            arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(arcRect, -90f, 360f * progress, false, progressPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCount();
        super.onDetachedFromWindow();
    }
}
