/*
 * Draws expanding ring waves around a center through onDraw on a translucent SurfaceView that sits
 * on top of the window. Each drawn frame paints waveCount rings, advances progress, and posts an
 * invalidate 16 ms later. The animation therefore drives itself until stopWave sets progress back
 * to -1. Rings are maxRadius apart and shift outward by progress, which wraps at maxRadius. At the
 * wrap, each ring has reached the starting spot of the next, so the motion looks continuous.
 * setHasAd switches the line color and adds a white radial backdrop.
 */
package com.lenovo.anyshare.share.discover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.share.StringUtils;

import com.blizchat.R;

public class WaveRadarSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Context context;

    // -1 means the wave is stopped
    private float progress = -1;

    private int centerX = 0;
    private int centerY = 0;

    private View alignView;

    private int lineColor;
    private Paint linePaint;

    /**
     * Spacing in pixels between rings, read from a dimension resource; progress also wraps at this
     * value.
     */
    private int maxRadius;

    /**
     * Pixels added to progress per frame, taken from StringUtils.getScaleFactor.
     */
    private float speed = 1.0f;

    /**
     * 0 is fully transparent; with an ad it becomes opaque white for the backdrop.
     */
    private int waveColor = 0;
    private Paint wavePaint;

    private int waveCount = 3;

    private boolean hasAd = false;

    // True while a next-frame callback is posted, so a draw posts no second one.
    private boolean framePending;

    public WaveRadarSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public WaveRadarSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaveRadarSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(lineColor);
        postInvalidate();
    }

    public void setWaveNum(int waveNum) {
        // Zero is ignored and the current count is kept.
        if (waveNum == 0) {
            return;
        }
        waveCount = waveNum;
        postInvalidate();
    }

    private void init(Context context) {
        this.context = context;

        setWillNotDraw(false);
        getHolder().addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // init does not apply this to linePaint. drawWaves does that on every frame, with full
        // opacity forced.
        lineColor = getResources().getColor(R.color.share_receiver_line_color);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wavePaint.setStrokeWidth(2);
        wavePaint.setColor(waveColor);

        speed = StringUtils.getScaleFactor(this.context);

        maxRadius = context.getResources().getDimensionPixelSize(R.dimen.share_discover_scan_radar_radius);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // While stopped, nothing is drawn and no next frame is posted.
        if (progress == -1) {
            return;
        }

        drawFrame(canvas);
    }

    public void setAlignView(View view) {
        this.alignView = view;
        centerX = -1;
        centerY = -1;

        postInvalidate();
    }

    public void setHasAd(boolean hasAd) {
        this.hasAd = hasAd;

        lineColor = getResources().getColor(this.hasAd ? R.color.share_receiver_ad_line_color : R.color.share_receiver_line_color);
        waveColor = this.hasAd ? 0xffffffff : 0;

        linePaint.setColor(lineColor);
        wavePaint.setColor(waveColor);
    }

    public void startWave() {
        if (progress == -1) {
            // Triggers the first draw, which starts the self-scheduling loop; calls while already
            // running do nothing.
            progress = 0;
            postInvalidate();
        }
    }

    public void stopWave() {
        if (progress != -1) {
            // No invalidate is posted; the loop ends at the next scheduled draw.
            progress = -1;
        }
    }

    private void drawFrame(Canvas canvas) {
        if (centerX <= 0 || centerY <= 0) {
            updateCenter(canvas);
        }

        drawWaves(canvas);
        // Example: speed 2 and maxRadius 100 take progress from 99 to 101 % 100 = 1.
        progress = (progress + speed) % (maxRadius);

        // Each frame schedules the next, unless a callback is already pending (an extra draw
        // would start a second loop). After stopWave, the next onDraw returns early and posts
        // nothing, which ends the loop.
        if (framePending) {
            return;
        }
        framePending = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                framePending = false;
                invalidate();
            }
        }, 16);
    }
    
    private void drawWaves(Canvas canvas) {
        if (hasAd) {
            // The backdrop reaches 0.2 spacings past the outermost ring's starting radius. It
            // fades from waveColor with alpha 0xcc to 0x44.
            Shader shader = new RadialGradient(centerX , centerY , maxRadius * (waveCount + 0.2f),
                    new int[]{
                            0xcc_ffffff & waveColor ,
                            0x44_ffffff & waveColor
                    },
                    new float[] {
                            0f,
                            1f
                    },
                    Shader.TileMode.CLAMP);

            wavePaint.setShader(shader);
            canvas.drawCircle(centerX, centerY, maxRadius * (waveCount + 0.2f), wavePaint);
        }

        // Example: waveCount 3, maxRadius 100 and progress 50 give percent 50 / 300 and a first
        // alpha of 212. The rings at radii 150, 250 and 350 then get alphas 212, 127 and 42.
        double percent = progress / (maxRadius * waveCount);
        int alpha = (int) (255 * (1 - percent));
        linePaint.setColor(0xff000000 | lineColor);
        for (int i = 0; i < waveCount; i++) {
            linePaint.setAlpha(alpha);
            canvas.drawCircle(centerX, centerY, (int) (progress + maxRadius * (i + 1)), linePaint);
            // The compound assignment truncates back to int, subtracting 255 / waveCount (85 for 3
            // rings) per ring outward.
            alpha -= (255f * (1f / (float) waveCount));
        }
    }

    private void updateCenter(Canvas canvas) {
        if (alignView != null) {
            int[] location = new int[2];
            alignView.getLocationInWindow(location);

            int[] self = new int[2];
            getLocationInWindow(self);

            // Same conversion as in the scan radar: alignView's middle in this view's coordinates.
            centerX = location[0] + alignView.getWidth() / 2 - self[0];
            centerY = location[1] + alignView.getHeight() / 2 - self[1];

        } else {
            centerX = canvas.getWidth() / 2;
            centerY = canvas.getHeight() / 2;
        }
    }

    @Override
    protected void onSizeChanged(int newW, int newH, int oldW, int oldH) {
        // Forces the center to be recomputed on the next draw for the new size.
        centerX = -1;
        centerY = -1;
        postInvalidate();

        super.onSizeChanged(newW, newH, oldW, oldH);
    }
    
    /**
     * The surface callbacks do nothing; all drawing goes through the view draw pass that
     * setWillNotDraw(false) enables.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
