/*
 * Draws two outlined circles at the ends of the view with five dots between them, and lights the
 * dots one by one on a main-thread handler tick every 120 ms. start() resets the counters and
 * sends the first tick; each tick advances step, redraws and queues the next tick while running is
 * set. stop(), also called on detach, clears running, drops the queued tick, redraws with every
 * dot dim and reports the end. The surface callbacks only ask for a redraw, and the painting
 * itself is done in onDraw.
 */
package com.lenovo.anyshare.share.discover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.blizchat.R;

/**
 * Connecting animation of the connect-device popup: a row of dots light up one after another
 * from this phone's circle to the other phone's circle, over and over, from start() until the
 * view is detached.
 */
public class ConnectDeviceSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Hears the animation: each pass of the dots from one circle to the other, and its end.
     */
    public interface AnimationListener {
        /**
         * count is the number of passes since start(): 1 after the dots first wrap, 2 after the
         * second wrap, and so on.
         */
        void onAnimationRepeat(int count);

        /**
         * Called from stop() only when the animation was running, which includes detaching from
         * the window.
         */
        void onAnimationEnd();
    }

    private static final int MSG_TICK = 100;
    private static final int DOTS = 5;
    private static final long TICK_MS = 120L;

    private Paint linePaint;
    private Paint dotPaint;
    private AnimationListener listener;
    private boolean running;
    /**
     * Number of lit dots, from 0 to DOTS; dots whose index is up to step are drawn fully opaque.
     */
    private int step;
    /**
     * Completed passes since the last start(); only start() resets it.
     */
    private int passes;

    /**
     * Each tick lights one more dot; after the fifth, step wraps to 0 with every dot dim, so a
     * pass takes six ticks, 6 × 120 = 720 ms. A tick that arrives after stop() returns without
     * rescheduling, which ends the loop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }
            step++;
            if (step > DOTS) {
                step = 0;
                passes++;
                if (listener != null) {
                    listener.onAnimationRepeat(passes);
                }
            }
            invalidate();
            // Each tick queues only the next one, and start() refuses to run twice, so one tick
            // chain runs at a time.
            sendEmptyMessageDelayed(MSG_TICK, TICK_MS);
        }
    };

    public ConnectDeviceSurfaceView(Context context) {
        super(context);
        init();
    }

    public ConnectDeviceSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConnectDeviceSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // SurfaceView skips onDraw by default; this is needed for onDraw to run.
        setWillNotDraw(false);
        getHolder().addCallback(this);
        // Places the surface above the window with a translucent format, so the outlines and dim
        // dots show over what lies behind.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(getResources().getColor(R.color.share_send_line_color));

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(getResources().getColor(R.color.share_send_circle_color));
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second start() while running is ignored, so the counters are not reset mid-pass.
        if (running) {
            return;
        }
        running = true;
        step = 0;
        passes = 0;
        // The first tick goes out with no delay, so step becomes 1 at once.
        handler.sendEmptyMessage(MSG_TICK);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeMessages(MSG_TICK);
        // One more redraw with running false draws every dot dim.
        invalidate();
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cy = height / 2f;
        // Example: width 400 and height 100 give cy 50, radius min(48, 50) = 48, and circle
        // centres at 50 and 350.
        float radius = Math.min(height / 2f - 2, width / 8f);
        float left = radius + 2;
        float right = width - radius - 2;
        canvas.drawCircle(left, cy, radius, linePaint);
        canvas.drawCircle(right, cy, radius, linePaint);
        // The space between the circles' inner edges is split into DOTS + 1 parts: (350 − 50 − 96)
        // / 6 = 34, so dots sit at 132, 166, 200, 234 and 268, and the last gap ends at the right
        // circle's edge, 302.
        float gap = (right - left - 2 * radius) / (DOTS + 1);
        float dotRadius = Math.max(2f, radius / 6f);
        for (int i = 1; i <= DOTS; i++) {
            float x = left + radius + gap * i;
            dotPaint.setAlpha(running && i <= step ? 255 : 60);
            canvas.drawCircle(x, cy, dotRadius, dotPaint);
        }
    }

    /**
     * The surface callbacks only request a redraw; the handler keeps its own schedule.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        invalidate();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        invalidate();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
