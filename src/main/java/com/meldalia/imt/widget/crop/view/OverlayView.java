/*
 * Draws the layer over the crop image and owns the crop window rectangle in view coordinates.
 * setupCropBounds centres the largest window of the target ratio inside the padded view whenever
 * the ratio is set or the layout changes, then reports it through CropBoundsListener. In freestyle
 * mode, corner drags reshape the window, which is reported on release. onDraw cuts the window, or
 * its inscribed circle, out of a dim fill and then draws the grid and frame on top.
 */
package com.meldalia.imt.widget.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The layer over the image being cropped: dims everything outside the crop window (a rectangle
 * or a circle), can draw the window's frame and a 3x3 grid, and, in freestyle mode, lets the user
 * drag the window's corners.
 */
public class OverlayView extends View {

    /**
     * Told when the user changed the crop window.
     */
    interface CropBoundsListener {
        void onCropBoundsChanged(RectF cropRect);
    }

    private static final int DEFAULT_DIMMED_COLOR = 0x8C000000;
    private static final float TOUCH_SLOP_DP = 30f;
    private static final float MIN_SIZE_DP = 60f;
    private static final float PADDING_DP = 16f;

    /**
     * getCropViewRect and the listeners receive this same object, so later edits show through in
     * what they hold.
     */
    private final RectF cropRect = new RectF();
    private final Path circlePath = new Path();
    private final Paint dimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private float targetAspectRatio;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private boolean freestyleCropEnabled;
    private int dimmedColor = DEFAULT_DIMMED_COLOR;
    /**
     * Index of the corner being dragged, in cornerAt's numbering, or -1 when none is held.
     */
    private int draggedCorner = -1;
    private CropBoundsListener cropBoundsListener;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density);
        gridPaint.setColor(0x80FFFFFF);
    }

    public void setFreestyleCropEnabled(boolean enabled) {
        freestyleCropEnabled = enabled;
    }

    public void setDimmedColor(int color) {
        dimmedColor = color;
        invalidate();
    }

    public void setCircleDimmedLayer(boolean circle) {
        circleDimmedLayer = circle;
        updateCirclePath();
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    /**
     * Width : height of the crop window; the largest such window is centred in the view.
     */
    void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        setupCropBounds();
    }

    void setCropBoundsListener(CropBoundsListener listener) {
        cropBoundsListener = listener;
    }

    RectF getCropViewRect() {
        return cropRect;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are recomputed only when size or position changed, so a window the user dragged
        // survives relayouts that change nothing.
        if (changed) {
            setupCropBounds();
        }
    }

    private void setupCropBounds() {
        float padding = PADDING_DP * density;
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * padding;
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * padding;
        // Before layout, or when the padding leaves no room, the window is left as it was.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Ratio 0 takes the free area's own ratio, so the window fills it.
        float ratio = targetAspectRatio > 0 ? targetAspectRatio : w / h;
        float cw = w;
        // Fits by width first and falls back to height: a 1000x800 area with ratio 1 gives a
        // height of 1000, over 800, so the window is 800x800.
        float ch = w / ratio;
        if (ch > h) {
            ch = h;
            cw = h * ratio;
        }
        float cx = getPaddingLeft() + padding + w / 2;
        float cy = getPaddingTop() + padding + h / 2;
        cropRect.set(cx - cw / 2, cy - ch / 2, cx + cw / 2, cy + ch / 2);
        updateCirclePath();
        invalidate();
        if (cropBoundsListener != null) {
            cropBoundsListener.onCropBoundsChanged(cropRect);
        }
    }

    private void updateCirclePath() {
        circlePath.reset();
        // The radius is half the shorter side, so the circle fits inside a window that is not
        // square.
        circlePath.addCircle(cropRect.centerX(), cropRect.centerY(),
                Math.min(cropRect.width(), cropRect.height()) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (circleDimmedLayer) {
            // DIFFERENCE clipping leaves the window out, so drawColor dims only the outside; save
            // and restore undo the clip before the frame is drawn.
            canvas.clipPath(circlePath, Region.Op.DIFFERENCE);
        } else {
            canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(dimmedColor);
        canvas.restore();
        // In circle mode the circle is outlined as well as the rectangle drawn below.
        if (circleDimmedLayer && showCropFrame) {
            canvas.drawPath(circlePath, framePaint);
        }
        if (showCropGrid) {
            // Lines at one third and two thirds on each axis split the window into a 3x3 grid.
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3;
                float y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
        }
        if (showCropFrame) {
            canvas.drawRect(cropRect, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!freestyleCropEnabled || cropRect.isEmpty()) {
            // Returning false outside freestyle mode lets the touches go on to other views.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedCorner = cornerAt(x, y);
                // Consuming DOWN only near a corner is what brings later MOVE events here; a touch
                // elsewhere is not taken.
                return draggedCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (draggedCorner < 0) {
                    return false;
                }
                moveCorner(draggedCorner, x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = draggedCorner >= 0;
                draggedCorner = -1;
                // The listener hears of a drag once, on release, not on every move.
                if (wasDragging && cropBoundsListener != null) {
                    cropBoundsListener.onCropBoundsChanged(cropRect);
                }
                return wasDragging;
            default:
                // Other actions, such as extra pointers, are swallowed while a corner is held.
                return draggedCorner >= 0;
        }
    }

    /**
     * 0 top left, 1 top right, 2 bottom right, 3 bottom left, -1 none near.
     */
    private int cornerAt(float x, float y) {
        // Corners are checked in index order, so when two lie within the slop, the lower index
        // wins.
        float slop = TOUCH_SLOP_DP * density;
        float[][] corners = {
                {cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= slop) {
                return i;
            }
        }
        return -1;
    }

    private void moveCorner(int corner, float x, float y) {
        float min = MIN_SIZE_DP * density;
        // The finger position is first clamped to the padded view.
        x = Math.max(getPaddingLeft(), Math.min(getWidth() - getPaddingRight(), x));
        y = Math.max(getPaddingTop(), Math.min(getHeight() - getPaddingBottom(), y));
        switch (corner) {
            case 0:
                // Each moved edge stays at least min away from the opposite edge, so a drag leaves
                // each moved side at least 60 dp long; at density 2 with right at 500, left stops
                // at 380.
                cropRect.left = Math.min(x, cropRect.right - min);
                cropRect.top = Math.min(y, cropRect.bottom - min);
                break;
            case 1:
                cropRect.right = Math.max(x, cropRect.left + min);
                cropRect.top = Math.min(y, cropRect.bottom - min);
                break;
            case 2:
                cropRect.right = Math.max(x, cropRect.left + min);
                cropRect.bottom = Math.max(y, cropRect.top + min);
                break;
            default:
                cropRect.left = Math.min(x, cropRect.right - min);
                cropRect.bottom = Math.max(y, cropRect.top + min);
                break;
        }
        updateCirclePath();
        invalidate();
    }
}
