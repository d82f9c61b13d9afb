/*
 * Draws a help icon, inset by a padding, on a transparent SurfaceView placed on top, and while
 * animating also draws expanding rings around a centre point. The animation is a chain: onDraw
 * calls drawFrame, which draws the rings, advances ringProgress, and posts a delayed invalidate
 * that leads to the next onDraw. A ringProgress of -1 means stopped, and startAnimation and
 * stopAnimation switch it. Pressing down shows a pressed icon and stops the rings; lifting the
 * finger restores the normal icon and restarts them.
 */
package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.blizchat.R;

public class RadarView extends SurfaceView implements SurfaceHolder.Callback {

    private Context context;
    /**
     * -1 while stopped. While running it stays in [0, radarRadius), because of the modulo in
     * drawFrame.
     */
    private float ringProgress = -1;
    private int radarRadius;
    private int centerX = 0;
    private int centerY = 0;
    private float scale = 1L;
    private View alignView;
    private int waveCount = 1;
    private int color = 0x7FC1FEFF;
    private Paint paint;
    private int padding = 5;
    private Bitmap icon;
    /** True while a next-frame callback is posted, so a draw posts no second one. */
    private boolean framePending;

    public RadarView(Context context) {
        super(context);
        init(context);
    }

    public void setLineColor(int stringColor) {
        color = stringColor;
        // drawWaves resets the paint colour from the color field on every frame, so the field is
        // what keeps the new colour.
        paint.setColor(stringColor);
        postInvalidate();
    }

    public void setWaveNum(int num) {
        // 0 is ignored, so drawWaves never divides by a wave count of zero.
        if (num == 0) {
            return;
        }
        this.waveCount = num;
        postInvalidate();
    }

    private void init(Context context) {
        this.context = context;
        // SurfaceView skips onDraw by default; clearing willNotDraw lets it run, and all drawing
        // here goes through onDraw rather than the holder's canvas.
        setWillNotDraw(false);
        getHolder().addCallback(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        scale = StringUtils.getScale(this.context);
        radarRadius = context.getResources().getDimensionPixelSize(
                R.dimen.share_discover_help_radar_radius);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.share_discover_help_normal);
        padding = getResources().getDimensionPixelSize(R.dimen.common_dimens_3dp);

        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // The rings start running from the constructor.
        startAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon == null) {
            return;
        }
        Rect rect = new Rect(padding, padding, canvas.getWidth() - padding,
                canvas.getHeight() - padding);
        canvas.drawBitmap(icon, null, rect, null);
        // When stopped, only the icon is drawn and no next frame is posted, which ends the chain.
        if (ringProgress == -1) {
            return;
        }
        drawFrame(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Each touch decodes a fresh bitmap.
            icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.share_discover_help_normal);
            startAnimation();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            icon = BitmapFactory
                    .decodeResource(getResources(), R.drawable.share_discover_help_pressed);
            stopAnimation();
        }
        return super.onTouchEvent(event);
    }

    public void setAlignView(View view) {
        this.alignView = view;
        postInvalidate();
    }

    public void startAnimation() {
        // Calling this while already running changes nothing, so it cannot reset the progress or
        // start a second chain.
        if (ringProgress == -1) {
            ringProgress = 0;
            postInvalidate();
        }
    }

    public void stopAnimation() {
        if (ringProgress != -1) {
            ringProgress = -1;
            postInvalidate();
        }
    }

    private void drawFrame(Canvas canvas) {
        // The centre is cached once both coordinates are positive, so a later setAlignView call or
        // a layout move keeps the first centre.
        if (centerX <= 0 || centerY <= 0) {
            computeCenter(canvas);
        }

        drawWaves(canvas);
        // The step per frame is scale, from StringUtils.getScale. With a radius of 100 and a scale
        // of 3, the progress goes 0, 3, ..., 99, then 102 % 100 = 2.
        ringProgress = (ringProgress + scale) % radarRadius;

        // Each frame schedules the next, unless a callback is already pending (an extra draw
        // would start a second chain). stopAnimation sets -1, so a callback still pending then
        // does nothing.
        if (framePending) {
            return;
        }
        framePending = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                framePending = false;
                if (ringProgress != -1) {
                    postInvalidate();
                }
            }
        }, 70L);
    }

    private void drawWaves(Canvas canvas) {
        double rate = ringProgress / (radarRadius * waveCount);
        // OR-ing in 0xff000000 drops the color field's own alpha; setAlpha below sets the visible
        // alpha.
        paint.setColor(0xff000000 | color);
        // With one wave, a radius of 100 and a progress of 50, the rate is 0.5, alpha is 76, the
        // ring alpha is 53, and the ring is drawn at radius 150.
        int alpha = (int) (153 * (1 - rate));
        for (int j = 0; j < waveCount; j++) {
            paint.setAlpha((int) (alpha * 0.7));
            // Rings whose tested diameter reaches the smaller side of the canvas are drawn fully
            // transparent.
            if ((int) (radarRadius + j * 14 + ringProgress) * 2
                    >= Math.min(canvas.getWidth(), canvas.getHeight())) {
                paint.setAlpha(0);
            }
            canvas.drawCircle(
                    centerX,
                    centerY,
                    (int) (radarRadius + j * radarRadius + ringProgress),
                    paint);
            // Each later ring starts 255 / waveCount less opaque, before the 0.7 factor is
            // applied.
            alpha -= (float) 1 / waveCount * 255;
        }
    }

    /**
     * The callback is registered in init. The surface events need no handling, because frames come
     * from onDraw.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    private void computeCenter(Canvas canvas) {
        if (alignView != null) {
            int[] location = new int[2];
            alignView.getLocationInWindow(location);
            int[] selfLocation = new int[2];
            getLocationInWindow(selfLocation);
            // Half the align view's size, plus the difference between the two window positions,
            // puts the align view's centre in this view's coordinates.
            centerX = alignView.getWidth() / 2 + location[0] - selfLocation[0];
            centerY = alignView.getHeight() / 2 + location[1] - selfLocation[1];
        } else {
            // Without an align view, the rings are centred on the canvas.
            centerX = canvas.getWidth() / 2;
            centerY = canvas.getHeight() / 2;
        }
    }
}
