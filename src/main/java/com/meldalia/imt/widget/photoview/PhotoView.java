/*
 * Zooms and pans an image by combining two matrices. baseMatrix fits the drawable into the view,
 * centred; suppMatrix holds the user's zoom and pan on top of it; drawMatrix is their product and
 * is what the ImageView draws with. The gesture callbacks change only suppMatrix and then call
 * applyMatrix, which pulls the result back inside the view bounds. A new image or a changed frame
 * resets both matrices, so any zoom is lost then. getScale reads only suppMatrix, so its value is
 * relative to the fitted size.
 */
package com.meldalia.imt.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that zooms: the image is fitted to the view, pinch or double tap zooms it (up to
 * MAX_SCALE times), a drag moves a zoomed image within its bounds, and a single tap is a click.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Upper limit for pinch zoom, relative to the fitted size.
     */
    private static final float MAX_SCALE = 3f;
    /**
     * A double tap below this zoom goes to it; at this zoom or above it goes back to 1.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * The fit-to-view transform, rebuilt by resetMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan. It also takes the correcting shifts from applyMatrix, so the next
     * gesture starts from the clamped position.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused for every update instead of allocating a new matrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Image bounds in view coordinates after the last applyMatrix; atHorizontalEdge reads them.
     */
    private final RectF displayRect = new RectF();
    /**
     * Scratch array for Matrix.getValues.
     */
    private final float[] values = new float[9];

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the super method directly, because this class's setScaleType ignores every call.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Skips degenerate factors that would corrupt the matrix.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                // Clamps the new zoom to the range 1 to MAX_SCALE and applies only the ratio
                // needed. At scale 2.5 with factor 1.5 the target is 3, so postScale uses 3 / 2.5
                // = 1.2 about the pinch focus.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // A pinch also produces scroll events; ignoring them keeps panning from fighting
                // the zoom.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // Scroll distances are the previous position minus the current one, so negating
                // them moves the image with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                // When the image is not zoomed, the parent is always allowed to intercept.
                if (getParent() != null) {
                    // Lets a pager take the drag once the image is at its edge.
                    getParent().requestDisallowInterceptTouchEvent(getScale() > 1f && !atHorizontalEdge(dx));
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Below 2x, a double tap zooms to 2x about the tap point. At 2x or more it returns
                // to 1x, and applyMatrix re-centres the image.
                float target = scale < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * The zoom relative to the fitted image (1 when not zoomed).
     */
    public float getScale() {
        // Reading only the X scale is enough, because every postScale here uses the same factor on
        // both axes.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view places the image itself; other scale types would undo the zoom.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (baseMatrix != null) {
            // Called from the super constructor before the fields exist; setFrame fits it later.
            resetMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // super.setFrame reports whether the bounds changed. Only then is the image refitted,
        // which also drops any zoom.
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable, plain ImageView touch handling applies, so clicks still work.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // The compound or-assignment always evaluates its right side, so the gesture detector sees
        // every event even when the scale detector handled it.
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }

    private void resetMatrix() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or for a drawable with no intrinsic size, the base matrix stays identity
        // until setFrame calls this again.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            // CENTER keeps the aspect ratio. A 1000x500 image in a 500x800 view is scaled by 0.5
            // to 500x250 and moved down by (800 - 250) / 2 = 275.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the image within the view (centred where it is smaller) and shows the result.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Maps the drawable's bounds to where they land on screen.
            drawMatrix.mapRect(displayRect);
            int vw = getWidth() - getPaddingLeft() - getPaddingRight();
            int vh = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = fit(displayRect.left, displayRect.right, vw);
            float dy = fit(displayRect.top, displayRect.bottom, vh);
            if (dx != 0 || dy != 0) {
                // The correction goes into suppMatrix and the product is rebuilt, so the drawn
                // image and the stored pan agree.
                suppMatrix.postTranslate(dx, dy);
                displayRect.offset(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Returns the shift needed on one axis. Content no longer than the view is centred; longer
     * content is pulled back so no gap shows at either end. Length 1200 in a view of 1000 with
     * start 50 gives -50. Length 600 with start 100 gives (1000 - 600) / 2 - 100 = 100.
     */
    private static float fit(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private boolean atHorizontalEdge(float dx) {
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        // A negative dx means the finger moves right, which can only scroll while the left edge is
        // still off screen; a positive dx is the mirror case. The half-pixel tolerance absorbs
        // float rounding left by clamping.
        return (dx < 0 && displayRect.left >= -0.5f) || (dx > 0 && displayRect.right <= vw + 0.5f);
    }
}
