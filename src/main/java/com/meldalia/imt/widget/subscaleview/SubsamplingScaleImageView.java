/*
 * Displays an image from an ImageSource in two layers. A base bitmap is decoded once at reduced
 * resolution and stretched over the whole image, and one tile covering only the visible region is
 * decoded at higher resolution and drawn on top. All placement is in source pixel coordinates:
 * scale maps source pixels to view pixels, and offsetX and offsetY place the source's top-left
 * corner. The gesture callbacks, fitOffsets and onDraw all work from these three fields. setImage
 * starts a LoadTask that opens the uri and builds a BitmapRegionDecoder, and its result reaches
 * onLoaded on the main thread, which sets ready. Tiles are requested once gestures end and are
 * decoded on a serial executor; a result is kept only if its task is still the current one.
 */
package com.meldalia.imt.widget.subscaleview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows very large or very long images without decoding them whole: a subsampled copy of the full
 * image is shown at once, and the part on screen is decoded again at the resolution the zoom needs
 * (BitmapRegionDecoder). Pinch or double tap zooms, a drag scrolls, a single tap is a click.
 */
public class SubsamplingScaleImageView extends View {

    /**
     * Log tag for load and decode failures.
     */
    private static final String TAG = "SubsamplingScaleImage";

    /** The whole image fits inside the view. */
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    /** The image fills the view: the view's width for a long image. */
    public static final int SCALE_TYPE_CENTER_CROP = 2;

    /** Longest side of the subsampled copy of the full image. */
    private static final int BASE_MAX_SIZE = 2048;
    /**
     * The zoom cap is three times the larger of the minimum scale and 1:1, so even a large image
     * can reach 3x its own pixel size.
     */
    private static final float MAX_SCALE_MULTIPLIER = 3f;

    /**
     * Told when the image has been decoded and is shown.
     */
    public interface OnImageEventListener {
        void onImageLoaded();
    }

    /**
     * A listener that does nothing; subclass it and override what you need.
     */
    public static class DefaultOnImageEventListener implements OnImageEventListener {
        @Override
        public void onImageLoaded() {
        }
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Center inside unless setMinimumScaleType changes it.
     */
    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private OnImageEventListener listener;

    /**
     * Kept while the image is shown so tiles can be decoded from it. reset recycles it while
     * holding its lock, and TileTask holds the same lock while decoding.
     */
    private BitmapRegionDecoder decoder;
    /**
     * Subsampled copy of the whole image. Its width divided by sWidth gives the resolution it
     * offers.
     */
    private Bitmap base;
    /**
     * Full source size in pixels, as reported by the decoder or the bitmap.
     */
    private int sWidth;
    private int sHeight;
    /** View pixels per source pixel. */
    private float scale;
    /** Where the source's top left corner is, in view pixels. */
    private float offsetX;
    private float offsetY;
    /**
     * True from onLoaded until the next reset; until then touches fall through and nothing is
     * drawn.
     */
    private boolean ready;

    /**
     * The latest high-resolution region, with its source rectangle in tileRect and the sample it
     * was decoded at in tileSample.
     */
    private Bitmap tile;
    private final Rect tileRect = new Rect();
    private int tileSample;
    /**
     * Each field holds the current task of its kind. A finished task that no longer matches its
     * field discards its result.
     */
    private TileTask tileTask;
    private LoadTask loadTask;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom follows the pinch continuously, and the slower tile decode waits for
                // onScaleEnd.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                requestTile();
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the previous position minus the current one, so subtracting
                // them moves the image with the finger.
                offsetX -= dx;
                offsetY -= dy;
                fitOffsets();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float min = minScale();
                // Above the minimum (with 1% slack for float error), a double tap zooms fully out;
                // otherwise it zooms to twice the minimum about the tap point.
                zoomTo(scale > min * 1.01f ? min : min * 2, e.getX(), e.getY());
                requestTile();
                return true;
            }
        });
    }

    /**
     * SCALE_TYPE_CENTER_INSIDE (1) or SCALE_TYPE_CENTER_CROP (2): how far the image can be zoomed
     * out, and how it is first shown.
     */
    public final void setMinimumScaleType(int scaleType) {
        minimumScaleType = scaleType;
        // Before an image has loaded there is nothing to rescale; onLoaded applies the type when
        // the image arrives.
        if (ready) {
            resetScale();
            invalidate();
        }
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the image, replacing any shown before. Decoding happens off the main thread.
     */
    public final void setImage(ImageSource source) {
        // Cancels pending work and drops the old image first, so a late result from an earlier
        // setImage is released instead of shown. A null source leaves the view empty.
        reset();
        if (source == null) {
            return;
        }
        if (source.getBitmap() != null) {
            // An in-memory bitmap is shown directly with no decoder, so requestTile returns early
            // and it is never tiled.
            onLoaded(null, source.getBitmap(), source.getBitmap().getWidth(), source.getBitmap().getHeight());
            return;
        }
        loadTask = new LoadTask(getContext().getContentResolver(), source.getUri());
        // Loads run on the shared thread pool, while tile decodes use the serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final boolean isReady() {
        return ready;
    }

    private void reset() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (tileTask != null) {
            tileTask.cancel(true);
            tileTask = null;
        }
        if (decoder != null) {
            // A TileTask in the middle of decodeRegion finishes before recycle runs, and the task
            // checks isRecycled under the same lock.
            synchronized (decoder) {
                decoder.recycle();
            }
            decoder = null;
        }
        base = null;
        tile = null;
        ready = false;
        invalidate();
    }

    /**
     * Runs on the main thread, either straight from setImage or from LoadTask.onPostExecute.
     * decoder is null for an in-memory bitmap.
     */
    private void onLoaded(BitmapRegionDecoder decoder, Bitmap base, int width, int height) {
        this.decoder = decoder;
        this.base = base;
        this.sWidth = width;
        this.sHeight = height;
        ready = true;
        resetScale();
        invalidate();
        requestTile();
        if (listener != null) {
            listener.onImageLoaded();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size changes the minimum scale, so the image returns to its starting position
        // and any zoom is lost.
        if (ready) {
            resetScale();
            requestTile();
        }
    }

    /**
     * Smallest allowed scale. For a 1000x4000 image in a 500x1000 view the width ratio is 0.5 and
     * the height ratio is 0.25: center inside takes 0.25 (the whole image visible), center crop
     * takes 0.5 (fills the width, scrolls vertically). It falls back to 1 before layout or without
     * an image.
     */
    private float minScale() {
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (sWidth <= 0 || sHeight <= 0 || vw <= 0 || vh <= 0) {
            return 1f;
        }
        float sx = vw / (float) sWidth;
        float sy = vh / (float) sHeight;
        return minimumScaleType == SCALE_TYPE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
    }

    private void resetScale() {
        scale = minScale();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres horizontally at first; fitOffsets then corrects both axes.
        offsetX = getPaddingLeft() + (vw - sWidth * scale) / 2;
        // A long image starts at its top.
        offsetY = getPaddingTop();
        fitOffsets();
    }

    private void zoomTo(float target, float focusX, float focusY) {
        if (!ready) {
            return;
        }
        float min = minScale();
        // With a minimum of 0.25 the cap is 3; with a minimum of 2 (a small image blown up) it is
        // 6.
        float max = Math.max(min, 1f) * MAX_SCALE_MULTIPLIER;
        target = Math.max(min, Math.min(max, target));
        // The source point under the focus stays there across the zoom. With focus 300, offset 100
        // and scale 0.5, the source x is 400; at scale 1 the offset becomes 300 - 400 = -100.
        float sx = (focusX - offsetX) / scale;
        float sy = (focusY - offsetY) / scale;
        scale = target;
        offsetX = focusX - sx * scale;
        offsetY = focusY - sy * scale;
        fitOffsets();
        invalidate();
    }

    /**
     * Clamps both axes against the view's full width and height.
     */
    private void fitOffsets() {
        offsetX = fit(offsetX, sWidth * scale, getWidth());
        offsetY = fit(offsetY, sHeight * scale, getHeight());
    }

    /**
     * Content no larger than the view is centred. Otherwise the offset is held between size -
     * length and 0 so no empty band shows; length 3000 in a view of 1000 limits it to the range
     * -2000 to 0.
     */
    private static float fit(float offset, float length, int size) {
        if (length <= size) {
            return (size - length) / 2;
        }
        return Math.max(size - length, Math.min(0, offset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A tile is requested whenever the finger lifts, after drags as well as pinches.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            requestTile();
        }
        if (getParent() != null) {
            // The parent may not intercept during multi-touch or while zoomed in, so a pager takes
            // swipes only at the minimum zoom.
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || scale > minScale() * 1.01f);
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready || base == null) {
            return;
        }
        // The base is stretched over the full scaled source size, so its lower resolution shows as
        // blur until a tile covers it.
        RectF dst = new RectF(offsetX, offsetY, offsetX + sWidth * scale, offsetY + sHeight * scale);
        canvas.drawBitmap(base, null, dst, paint);
        if (tile != null) {
            // The tile's source rectangle is scaled and offset like the base, so a tile decoded
            // before the last scroll still lines up.
            RectF tileDst = new RectF(offsetX + tileRect.left * scale, offsetY + tileRect.top * scale,
                    offsetX + tileRect.right * scale, offsetY + tileRect.bottom * scale);
            canvas.drawBitmap(tile, null, tileDst, paint);
        }
    }

    /**
     * Decodes the part on screen again when the copy of the whole image is too coarse for the
     * current zoom.
     */
    private void requestTile() {
        if (!ready || decoder == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Resolution of the base. A 4096-wide image with a 2048-wide base gives 0.5, so tiles are
        // needed once scale passes 0.525; the 5% margin skips decodes that would barely sharpen
        // the image.
        float baseScale = base.getWidth() / (float) sWidth;
        if (scale <= baseScale * 1.05f) {
            tile = null;
            invalidate();
            return;
        }
        // Visible part of the image in source pixels, clipped to the source bounds.
        Rect visible = new Rect(
                (int) Math.max(0, Math.floor(-offsetX / scale)),
                (int) Math.max(0, Math.floor(-offsetY / scale)),
                (int) Math.min(sWidth, Math.ceil((getWidth() - offsetX) / scale)),
                (int) Math.min(sHeight, Math.ceil((getHeight() - offsetY) / scale)));
        int sample = 1;
        // Picks the largest power of two that keeps the tile at least as dense as the screen. At
        // scale 0.3, 0.6 <= 1 makes the sample 2, then 1.2 > 1 stops the loop.
        while (scale * sample * 2 <= 1f) {
            sample *= 2;
        }
        // Skips the decode when the current tile already covers the visible area at the same or
        // finer detail.
        if (visible.isEmpty() || (tile != null && tileRect.contains(visible) && tileSample <= sample)) {
            return;
        }
        // Only the newest request counts; the old task is cancelled and is no longer current.
        if (tileTask != null) {
            tileTask.cancel(true);
        }
        tileTask = new TileTask(decoder, visible, sample);
        tileTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Doubles the sample until both sides fit. For 5000x3000 with a maximum of 2048, sample 2
     * gives 2500x1500, still too wide, and sample 4 gives 1250x750.
     */
    private static int sampleFor(int width, int height, int maxSize) {
        int sample = 1;
        while (width / sample > maxSize || height / sample > maxSize) {
            sample *= 2;
        }
        return sample;
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        // File uris are opened from their path; other schemes go through the content resolver,
        // whose null result becomes an IOException.
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private class LoadTask extends AsyncTask<Void, Void, Object[]> {
        private final ContentResolver resolver;
        private final Uri uri;

        LoadTask(ContentResolver resolver, Uri uri) {
            this.resolver = resolver;
            this.uri = uri;
        }

        @Override
        protected Object[] doInBackground(Void... voids) {
            InputStream in = null;
            try {
                in = open(resolver, uri);
                BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(in, false);
                int width = regionDecoder.getWidth();
                int height = regionDecoder.getHeight();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleFor(width, height, BASE_MAX_SIZE);
                // The base is decoded through the region decoder itself, as one region covering
                // the whole image at the chosen subsample.
                Bitmap bitmap = regionDecoder.decodeRegion(new Rect(0, 0, width, height), options);
                if (bitmap == null) {
                    regionDecoder.recycle();
                    return null;
                }
                // Packs the decoder, the base and the full source size for the main thread.
                return new Object[]{regionDecoder, bitmap, width, height};
            } catch (Exception e) {
                // On any failure, including an unsupported format, the view stays empty with ready
                // false.
                Log.w(TAG, "load image failed: " + uri, e);
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // A result from a task replaced by a newer setImage has its decoder released instead
            // of being shown.
            if (loadTask != this) {
                if (result != null) {
                    ((BitmapRegionDecoder) result[0]).recycle();
                }
                return;
            }
            loadTask = null;
            if (result != null) {
                onLoaded((BitmapRegionDecoder) result[0], (Bitmap) result[1], (Integer) result[2], (Integer) result[3]);
            }
        }

        @Override
        protected void onCancelled(Object[] result) {
            if (result != null) {
                ((BitmapRegionDecoder) result[0]).recycle();
                ((Bitmap) result[1]).recycle();
            }
        }
    }

    private class TileTask extends AsyncTask<Void, Void, Bitmap> {
        private final BitmapRegionDecoder regionDecoder;
        private final Rect region;
        private final int sample;

        TileTask(BitmapRegionDecoder regionDecoder, Rect region, int sample) {
            this.regionDecoder = regionDecoder;
            this.region = region;
            this.sample = sample;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                // Holding the lock and checking isRecycled keeps decodeRegion from running on a
                // decoder that reset has already recycled.
                synchronized (regionDecoder) {
                    if (regionDecoder.isRecycled()) {
                        return null;
                    }
                    return regionDecoder.decodeRegion(region, options);
                }
            } catch (Exception e) {
                Log.w(TAG, "decode tile failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A tile from a replaced request is dropped, so a slow decode cannot overwrite a newer
            // one.
            if (tileTask != this) {
                return;
            }
            tileTask = null;
            if (bitmap != null) {
                tile = bitmap;
                tileRect.set(region);
                tileSample = sample;
                invalidate();
            }
        }
    }
}
