/*
 * Draws the animated scanner overlay on a transparent surface kept above the camera preview. It
 * shows a thin border on the framing rect, recently reported result points and a scan line that
 * moves down one step per frame. Points come in through addPoint, and drawFrame(Canvas) swaps them
 * out under the same lock. Nothing is drawn until CameraManager exists and has a framing rect.
 */
package com.meldalia.imt.qrcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.share.CameraManager;
import app.share.RenderSurfaceView;
import com.google.zxing.ResultPoint;

import com.blizchat.R;

import java.util.Collection;
import java.util.HashSet;

public class FinderSurfaceView extends RenderSurfaceView {

    private Paint paint;
    private Bitmap overlayBitmap;
    private Bitmap scanLineBitmap;
    /**
     * Pixels from the frame's top to the scan line's top; it grows by scanLineSpeed on each frame
     * without an overlay bitmap.
     */
    private int scanLineOffset = 0;
    private int scanLineSpeed = 6;
    private int cornerColor;

    private int transparentColor;
    private Collection<ResultPoint> points;
    private Collection<ResultPoint> fadingPoints;

    public FinderSurfaceView(Context context) {
        super(context);
        initView();
    }

    public FinderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FinderSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Dropping overlayBitmap makes the next drawFrame(Canvas) draw the border, points and scan line
     * instead of the bitmap.
     */
    public void drawFrame() {
        overlayBitmap = null;
        invalidate();
    }

    /**
     * Synchronized with the point swap in drawFrame(Canvas), so a point added mid-draw lands in the new
     * set for the next frame.
     */
    public synchronized void addPoint(ResultPoint point) {
        points.add(point);
    }

    private void initView() {
        setDrawDuration(16); // 60fps

        getHolder().setFormat(PixelFormat.TRANSPARENT);
        // Keeps this surface above the preview surface, so the overlay shows over the camera
        // image.
        setZOrderOnTop(true);

        paint = new Paint();
        Resources resources = getResources();
        // Replaces the default step of 6 with a pixel dimension from resources.
        scanLineSpeed = resources.getDimensionPixelSize(R.dimen.common_3);
        scanLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qr_code_scan_line);
        cornerColor = resources.getColor(R.color.uikit_white);
        transparentColor = resources.getColor(R.color.transparent);

        points = new HashSet(5);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        if (CameraManager.get() == null) {
            return;
        }

        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) {
            return;
        }

        // clear the previous frame
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // While an overlay bitmap is set, only it is drawn, and the scan line does not move.
        if (overlayBitmap != null) {
            paint.setAlpha(0xFF);
            canvas.drawBitmap(overlayBitmap, frame.left, frame.top, paint);
        } else {

            // draw the frame border
            paint.setColor(cornerColor);
            // The right and bottom edges extend one pixel past the rect, which treats frame.right
            // and frame.bottom as drawn pixels.
            canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 1, paint);
            canvas.drawRect(frame.left, frame.top + 1, frame.left + 1, frame.bottom - 1, paint);
            canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1,
                    paint);
            canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1,
                    paint);

            synchronized (this) {
                Collection<ResultPoint> currentPoints = points;
                Collection<ResultPoint> lastPoints = fadingPoints;
                // Each point is drawn twice: with radius 6 on the first frame after it is added,
                // when it also moves to fadingPoints, then with radius 3 through lastPoints on the
                // next frame. A frame with no new points clears fadingPoints but still draws the
                // previous set.
                if (currentPoints.isEmpty()) {
                    fadingPoints = null;
                } else {
                    points = new HashSet<ResultPoint>(5);
                    fadingPoints = currentPoints;
                    paint.setAlpha(0xFF);
                    paint.setColor(transparentColor);
                    for (ResultPoint point : currentPoints) {
                        // Point coordinates are relative to the framing rect.
                        canvas.drawCircle(frame.left + point.getX(),
                                frame.top + point.getY(), 6.0f, paint);
                    }
                }
                if (lastPoints != null) {
                    paint.setAlpha(0x7F);
                    paint.setColor(transparentColor);
                    for (ResultPoint point : lastPoints) {
                        canvas.drawCircle(frame.left + point.getX(),
                                frame.top + point.getY(), 3.0f, paint);
                    }
                }
            }

            // draw the scan line
            int middle = scanLineOffset + frame.top + scanLineSpeed / 2;
            paint.setAlpha(0xFF);
            // The scan line is centered horizontally, and its top lands at frame.top plus
            // scanLineOffset because the two halves of the speed cancel.
            canvas.drawBitmap(scanLineBitmap, frame.left + (frame.width() - scanLineBitmap.getWidth()) / 2, middle - scanLineSpeed / 2, paint);

            scanLineOffset += scanLineSpeed;
            // Wraps the offset before the line leaves the frame. For example, a height of 600 and
            // a speed of 9 give 0, 9, … 585, then 594 mod 591 = 3. The frame must be taller than
            // scanLineSpeed, or the modulo divides by zero.
            scanLineOffset %= (frame.height() - scanLineSpeed);
        }
    }
}
