/*
 * Draws a rotating radar sweep through onDraw on a translucent SurfaceView that sits on top of the
 * window. Each frame draws concentric rings, cross axes, a filled outer disc, a pair of Particle
 * dots and a translucent wedge turned to the current angle. A Handler tick adds 2 degrees to angle
 * every 25 ms and invalidates the view, so each onDraw renders one frame. startScan and stopScan
 * begin and end that loop, and an angle of -1 means stopped. The wedge is rendered once into
 * cacheBitmap and only rotated per frame. surfaceChanged and setHasAd drop that cache so it is
 * rebuilt.
 */
package com.lenovo.anyshare.share.discover.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.share.Particle;

import com.blizchat.R;

public class ScanRadarSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Context context;

    /**
     * Holds the sweep wedge with its apex at the bitmap's top-left corner. drawRadar builds it
     * lazily, and it is set back to null whenever the radii or colors change.
     */
    private Bitmap cacheBitmap = null;
    private Canvas cacheCanvas = null;
    /**
     * Reused each frame to rotate the cached wedge by angle and move its apex to the center; it is
     * reset after use.
     */
    private Matrix matrix = new Matrix();

    // -1 means the scan is stopped
    private float angle = -1;

    /**
     * Radar center in this view's coordinates. A value of 0 or below, such as the -1 sentinel,
     * makes drawFrame recompute it.
     */
    private int centerX = 0;
    private int centerY = 0;

    /**
     * Width of the wedge in degrees; the wedge spans from angle to angle + sweepAngle.
     */
    private float sweepAngle = 75;

    private View alignView;

    private int lineColor;
    private int circleColor;
    private int shaderColor;

    private Paint linePaint;
    private Paint circlePaint;
    private Paint shaderPaint;

    /**
     * Ring radii from innermost (index 0) to outermost. The last entry also sizes the wedge, the
     * disc, the axes and the particles.
     */
    private int[] radii;

    /**
     * Null until the first refill; from then on it holds the count entries that fillPoints was
     * given.
     */
    private Particle[] points;

    private boolean drawRandomPoint = true;

    private boolean hasAd = false;

    private long lastDrawTime;

    /**
     * Message 100 is the scan tick. Each tick schedules the next one after 25 ms, so the loop runs
     * until stopScan or surfaceDestroyed removes the message. At 2 degrees per tick a full turn
     * takes 180 ticks, about 4.5 s. The handler is bound to the Looper of the thread that built
     * the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            angle = (angle + 2) % 360;
            handler.sendEmptyMessageDelayed(100, 25);

            if (System.currentTimeMillis() - lastDrawTime > 0) {
                invalidate();
            }
        }
    };

    public ScanRadarSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public ScanRadarSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScanRadarSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Required for onDraw to be called. The radar is drawn in the normal view draw pass, not
        // by locking the holder's canvas.
        setWillNotDraw(false);
        getHolder().addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        lineColor = getResources().getColor(R.color.share_send_line_color);
        circleColor = getResources().getColor(R.color.share_send_circle_color);
        shaderColor = getResources().getColor(R.color.share_send_shader_color);
        
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(lineColor);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setStrokeWidth(2);
        circlePaint.setColor(circleColor);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setStyle(Paint.Style.FILL);
        // With null positions the five colors fall at 0, 90, 180, 270 and 360 degrees. The fill
        // therefore rises from clear at 0 degrees to shaderColor at 90. Inside the 75-degree
        // wedge, the edge at 0 is clear and the edge at 75 is near full color.
        SweepGradient shader = new SweepGradient(
                0, 0,
                new int[] {
                        0x00FFFFFF,
                        shaderColor,
                        0x00FFFFFF,
                        0x00FFFFFF,
                        0x00FFFFFF
                },
                null);
        shaderPaint.setShader(shader);

        // getWidth() is still 0 here, so both radii come out at 0 or below. Nothing is drawn until
        // surfaceChanged recomputes them.
        initRadii(2);
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        centerX = -1;
        centerY = -1;

        initRadii(2);
        cacheBitmap = null;

        // Restarts the tick if a scan is still running but its message was removed, as happens
        // after surfaceDestroyed. The hasMessages check keeps two tick chains from running at
        // once.
        if (angle != -1 && !handler.hasMessages(100)) {
            handler.sendEmptyMessage(100);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the tick but leaves angle unchanged, so a later surfaceChanged resumes the scan.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (angle == -1) {
            return;
        }

        drawFrame(canvas);
    }

    public void setAlignView(View view) {
        this.alignView = view;
        centerX = -1;
        centerY = -1;
        // postInvalidate allows this to be called from off the UI thread.
        postInvalidate();
    }

    public void setDrawRandomPoint(boolean drawPoint) {
        drawRandomPoint = drawPoint;
        invalidate();
    }


    public void setHasAd(boolean hasAd) {
        this.hasAd = hasAd;

        // Each color has an ad variant picked by hasAd; fillPoints picks point colors the same way
        // when it creates particles.
        lineColor = getResources().getColor(this.hasAd ? R.color.share_send_ad_line_color : R.color.share_send_line_color);
        circleColor = getResources().getColor(this.hasAd ? R.color.share_send_ad_circle_color : R.color.share_send_circle_color);
        shaderColor = getResources().getColor(this.hasAd ? R.color.share_send_ad_shader_color : R.color.share_send_shader_color);

        linePaint.setColor(lineColor);
        circlePaint.setColor(circleColor);
        SweepGradient shader = new SweepGradient(
                0, 0,
                new int[] {
                        0x00FFFFFF,
                        shaderColor,
                        0x00FFFFFF,
                        0x00FFFFFF,
                        0x00FFFFFF
                },
                null);
        shaderPaint.setShader(shader);

        // There is no invalidate here; the new palette appears on the next tick, when drawRadar
        // rebuilds the wedge.
        cacheBitmap = null;
    }

    public void startScan() {
        // Starts only from the stopped state, so repeated calls queue no extra ticks.
        if (angle == -1) {
            angle = 0;
            handler.sendEmptyMessage(100);
        }
    }

    public void stopScan() {
        if (angle != -1) {
            handler.removeMessages(100);
            angle = -1;
            // The extra draw reaches onDraw with angle -1 and draws nothing.
            invalidate();
        }
    }

    private void drawFrame(Canvas canvas) {
        if (centerX <= 0 || centerY <= 0) {
            updateCenter(canvas);
        }

        // angle takes only even values from 0, so this holds at 0 and 180, refreshing the dots
        // twice per turn.
        if (angle % 180 == 0 && drawRandomPoint){
            addPointsIfNeeded();
        }

        drawRadar(canvas);

        lastDrawTime = System.currentTimeMillis();
    }

    private void drawRadar(Canvas canvas) {
        if (radii == null) {
            return;
        }

        int lenLess1 = radii.length - 1;

        if (cacheBitmap == null) {
            try {
                // The bitmap is R by R for outer radius R. That is exactly the quadrant from 0 to
                // R on both axes, which holds any wedge of up to 90 degrees starting at 0. A
                // radius of 0 makes createBitmap throw. That or any other failure skips the whole
                // frame, and the bitmap is retried on the next one.
                cacheBitmap = Bitmap.createBitmap(radii[lenLess1], radii[lenLess1], Bitmap.Config.ARGB_8888);
            } catch (Throwable e){
                return;
            }
            if (cacheBitmap == null) {
                return;
            }

            cacheCanvas = new Canvas(cacheBitmap);
            cacheCanvas.save();

            // Example: R = 200 puts the 0-degree edge at (200, 0) and the 75-degree edge at about
            // (51.8, 193.2).
            double sX1 = (double) radii[lenLess1] * Math.cos(0);
            double sY1 = (double) radii[lenLess1] * Math.sin(0);

            double sX2 = radii[lenLess1] * Math.cos(sweepAngle * Math.PI / 180);
            double sY2 = radii[lenLess1] * Math.sin(sweepAngle * Math.PI / 180);

            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo((float) sX1, (float) sY1);
            // The arc runs from 0 to sweepAngle degrees around the apex. It turns clockwise on
            // screen because y points down.
            path.arcTo(new RectF(-radii[lenLess1], -radii[lenLess1],
                    radii[lenLess1], radii[lenLess1]), 0, sweepAngle);
            path.close();

            cacheCanvas.drawPath(path, shaderPaint);

            // The edge at sweepAngle is stroked with the same sweep shader, so it shows in nearly
            // full shaderColor.
            cacheCanvas.drawLine(0, 0, (float) sX2, (float) sY2, shaderPaint);

            cacheCanvas.restore();
        }

        canvas.save();

        // Rings, disc, axes and particles below are drawn relative to the radar center.
        canvas.translate(centerX, centerY);

        for (int i = 0; i < radii.length; i++) {
            // With an ad, the outermost ring outline is left out and the filled disc forms the
            // outer edge.
            if (hasAd && i == radii.length - 1) {
                break;
            }

            if (hasAd) {
                // Forces full opacity on the ring color; the line after the draw restores plain
                // lineColor.
                linePaint.setColor(0xff000000 | lineColor);
            }

            canvas.drawCircle(0, 0, radii[i], linePaint);

            linePaint.setColor(lineColor);
        }

        // Clears any gradient left from an earlier ad frame before the disc is drawn.
        circlePaint.setShader(null);
        if (hasAd) {
            // The disc fades outward: circleColor's alpha is masked with 0xcc at the center and
            // 0x44 at the rim.
            RadialGradient shader = new RadialGradient(0, 0, radii[lenLess1], new int[]{
                    circleColor & 0xcc_ffffff ,
                    circleColor & 0x44_ffffff ,
            }, new float[]{
                    0.0f,
                    1.0f
            }, Shader.TileMode.CLAMP);
            circlePaint.setShader(shader);
        }
        canvas.drawCircle(0, 0, radii[lenLess1], circlePaint);

        Shader shader = null;
        if (hasAd) {
            // With an ad, each axis fades from alpha 0x22 at both ends to 0x44 at the center.
            // Otherwise shader stays null, which clears any earlier gradient from linePaint.
            shader = new LinearGradient(
                    0, -radii[lenLess1], 0, radii[lenLess1], new int[]{
                            (0xff000000 | lineColor) & 0x22_ffffff,
                            (0xff000000 | lineColor) & 0x44_ffffff,
                            (0xff000000 | lineColor) & 0x22_ffffff,
                    }, new float[]{
                    0,
                    0.5f,
                    1
            }, Shader.TileMode.CLAMP);
        }
        linePaint.setShader(shader);
        canvas.drawLine(0, -radii[lenLess1], 0, radii[lenLess1], linePaint);

        if (hasAd) {
            shader = new LinearGradient(
                    -radii[lenLess1], 0, radii[lenLess1],0, new int[]{
                            (0xff000000 | lineColor) & 0x22_ffffff,
                            (0xff000000 | lineColor) & 0x44_ffffff,
                            (0xff000000 | lineColor) & 0x22_ffffff,
                    }, new float[]{
                    0,
                    0.5f,
                    1
            }, Shader.TileMode.CLAMP);
        }
        linePaint.setShader(shader);
        canvas.drawLine(-radii[lenLess1], 0, radii[lenLess1], 0, linePaint);

        if (points != null && drawRandomPoint) {
            // End points of the wedge's two edges at the current rotation, relative to the center.
            // Particle.updateAlphaFromNeighbors receives them with the angle + sweepAngle edge
            // first.
            float x1 = (float) ((double) radii[lenLess1] * Math.cos(angle * Math.PI / 180));
            float y1 = (float) ((double) radii[lenLess1] * Math.sin(angle * Math.PI / 180));

            float x2 = (float) ((double) radii[lenLess1] * Math.cos((angle + sweepAngle) * Math.PI / 180));
            float y2 = (float) ((double) radii[lenLess1] * Math.sin((angle + sweepAngle) * Math.PI / 180));

            for (int i = 0; i < points.length; i++) {
                points[i].updateAlphaFromNeighbors(new Point((int) x2, (int) y2), new Point((int) x1, (int) y1));
                canvas.drawCircle(points[i].x, points[i].y, points[i].radius, points[i].getPaint());
            }
        }

        canvas.restore();

        if (cacheBitmap != null) {
            // The wedge's apex is at the bitmap origin. Rotating about the origin and then
            // translating puts the apex on the center and lays the wedge from angle to angle +
            // sweepAngle, matching x1..x2 above. It is drawn last, so it lies over the dots.
            matrix.setRotate(angle);
            matrix.postTranslate(centerX, centerY);

            canvas.drawBitmap(cacheBitmap, matrix, null);

            matrix.reset();
        }
    }

    private void updateCenter(Canvas canvas) {
        // Centers the radar on alignView's middle using the difference of both views' window
        // positions. Example: a 100-pixel-wide view at window x 300, over this view at x 50, gives
        // centerX = 300 + 50 - 50 = 300.
        if (alignView != null) {
            int[] location = new int[2];
            alignView.getLocationInWindow(location);

            int[] self = new int[2];
            getLocationInWindow(self);

            centerX = location[0] + alignView.getWidth() / 2 - self[0];
            centerY = location[1] + alignView.getHeight() / 2 - self[1];

        } else {
            centerX = canvas.getWidth() / 2;
            centerY = canvas.getHeight() / 2;
        }
    }

    // Each ring is half the radius of the next outer one
    private void initRadii(int depth) {
        // Example: content of 404 by 600 gives 404 - 4 = 400, so radii = {100, 200}.
        int minMaxXY = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (minMaxXY > 2) {
            minMaxXY -= 4;
        }
        radii = new int[depth];
        int radius = minMaxXY;
        for (int i = radii.length - 1; i >= 0; --i) {
            radius /= 2;
            radii[i] = radius;
        }
    }

    private void addPointsIfNeeded() {
        // Skips the refill while either radius is 0, as happens before the first surfaceChanged.
        if (radii[0] <= 0 || radii[radii.length - 1] <= 0) {
            return;
        }

        fillPoints(2);
    }

    private void fillPoints(int count) {
        int dest = 0;
        if (points == null) {
            points = new Particle[count];
        } else {
            // keep the still visible points at the front
            for (int src = 0; src < count; src++) {
                if (points[src].isVisible()) {
                    points[dest++] = points[src];
                }
            }
        }

        for (int i = dest; i < count; i++) {
            // Slots from dest onward get new particles sized to the outer radius and colored for
            // the current ad state.
            points[i] = new Particle(radii[radii.length - 1]);
            points[i].setColor(hasAd ? getResources().getColor(R.color.share_send_ad_point_color)
                    : getResources().getColor(R.color.share_send_point_color));
            // Regenerates the particle until Particle.collidesWithAny reports no clash at index i.
            // Slot 0 is never checked.
            while (i >= 1 && Particle.collidesWithAny(points, i)) {
                points[i] = new Particle(radii[radii.length - 1]);
                points[i].setColor(hasAd ? getResources().getColor(R.color.share_send_ad_point_color)
                        : getResources().getColor(R.color.share_send_point_color));
            }
        }
    }

}
