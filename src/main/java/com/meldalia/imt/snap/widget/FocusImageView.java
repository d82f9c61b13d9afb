package com.meldalia.imt.snap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Focus frame of the camera preview. startFocus draws a square around a screen point; the frame
 * turns green when focusing succeeds or red when it fails, and disappears a second later.
 */
public class FocusImageView extends AppCompatImageView {

    private static final int COLOR_FOCUSING = Color.WHITE;
    private static final int COLOR_SUCCESS = Color.GREEN;
    private static final int COLOR_FAILED = Color.RED;
    private static final long HIDE_DELAY_MS = 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float halfSize;
    /**
     * Centre of the frame in this view's coordinates; the frame is drawn only while showing.
     */
    private float centerX;
    private float centerY;
    private boolean showing;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showing = false;
            invalidate();
        }
    };

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        halfSize = 35 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
    }

    /**
     * Shows the frame, in the focusing colour, around the point given in screen coordinates.
     */
    public void startFocus(Point point) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        centerX = point.x - location[0];
        centerY = point.y - location[1];
        removeCallbacks(hideRunnable);
        paint.setColor(COLOR_FOCUSING);
        showing = true;
        invalidate();
    }

    public void onFocusSuccess() {
        finishFocus(COLOR_SUCCESS);
    }

    public void onFocusFailed() {
        finishFocus(COLOR_FAILED);
    }

    private void finishFocus(int color) {
        paint.setColor(color);
        invalidate();
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) {
            canvas.drawRect(centerX - halfSize, centerY - halfSize,
                    centerX + halfSize, centerY + halfSize, paint);
        }
    }
}
