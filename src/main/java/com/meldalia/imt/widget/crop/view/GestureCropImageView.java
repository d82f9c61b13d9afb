/*
 * Shows a bitmap under a crop window and keeps one Matrix, currentMatrix, as the mapping from
 * bitmap pixels to view coordinates. setImageUri decodes the image off the main thread in
 * LoadTask, using a bounds pass, power-of-two subsampling and EXIF rotation. onBitmapLoaded then
 * fits the bitmap so it covers cropRect. Touches translate, pinch-scale and two-finger rotate that
 * matrix, and on finger up wrapCropBounds computes a corrected matrix that covers cropRect and
 * animates to it. cropAndSaveImage snapshots the matrix and window for CropTask, which redraws the
 * covered region into a new bitmap, compresses it to the output uri and reports to the callback.
 */
package com.meldalia.imt.widget.crop.view;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.share.CropResultCallback;
import app.share.ImageTransform;

/**
 * The image being cropped. It loads the picture from a uri (subsampled to a size the screen can
 * use), lets the user move, pinch-zoom and (if enabled) rotate it under the crop window, always
 * bringing it back so that it covers the window, and crops and saves the covered part.
 */
public class GestureCropImageView extends AppCompatImageView {

    /**
     * Told when the crop window's aspect ratio is known (the image's own when none was set).
     */
    interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float ratio);
    }

    /**
     * Every gesture and every wrap edits this matrix and then passes it to setImageMatrix.
     */
    private final Matrix currentMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    /**
     * Crop window in view coordinates, set by setCropRect; while it is empty, wrapping does
     * nothing and cropping reports an error.
     */
    private final RectF cropRect = new RectF();
    private final ScaleGestureDetector scaleDetector;

    private Bitmap bitmap;
    private Uri outputUri;
    private int maxBitmapSize;
    private float maxScaleMultiplier = 10f;
    private long wrapAnimDuration = 500;
    /**
     * Stays 0 until a ratio is given or the image is loaded; onBitmapLoaded fills it from the
     * bitmap if it is still 0.
     */
    private float targetAspectRatio;
    /**
     * Result size caps; cropAndSaveImage applies them only when both are above 0.
     */
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;
    private ImageTransform.TransformListener transformListener;
    private CropBoundsChangeListener cropBoundsChangeListener;
    private ValueAnimator wrapAnimator;

    /**
     * Centroid of the active pointers at the previous event; MOVE events turn its change into
     * translation.
     */
    private float lastX;
    private float lastY;
    /**
     * Angle of the two-finger line at the previous MOVE; NaN means there is no reference yet, so
     * the first two-finger MOVE only records it.
     */
    private float lastAngle = Float.NaN;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the ImageView draw through setImageMatrix instead of fitting
        // the drawable itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled) {
                    return false;
                }
                float scale = getCurrentScale();
                float min = getMinScale();
                // Caps the zoom at the minimum scale times the multiplier, so min 0.5 with
                // multiplier 10 stops at 5. Zooming below the minimum is allowed here, and
                // wrapCropBounds undoes it on finger up.
                float target = Math.min(scale * detector.getScaleFactor(), min * maxScaleMultiplier);
                // Scaling by target over current scale around the pinch focus keeps the point
                // under the fingers in place.
                postScale(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Loads the image to crop; the crop is later saved to output. The transform listener hears
     * onLoadComplete or onLoadFailure.
     */
    public void setImageUri(Uri input, Uri output) {
        if (input == null || output == null) {
            throw new NullPointerException("input and output uri are required");
        }
        outputUri = output;
        // The size limit is resolved here on the main thread; each load that finishes replaces the
        // shown bitmap.
        new LoadTask(getContext().getContentResolver(), input, resolveMaxBitmapSize())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Longest side the loaded bitmap may have; 0 picks one from the screen size.
     */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    /**
     * How many times past the smallest scale (image just covering the window) it can be zoomed.
     */
    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        this.maxScaleMultiplier = maxScaleMultiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        // Only positive durations are accepted; 0 or less throws.
        if (duration <= 0) {
            throw new IllegalArgumentException("Animation duration cannot be negative value.");
        }
        wrapAnimDuration = duration;
    }

    /**
     * Width : height of the crop window; 0 takes the image's own.
     */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        // With ratio 0 and a bitmap present, the bitmap's own ratio is used, so 4000x3000 gives
        // 1.333. Before loading, the 0 is kept and onBitmapLoaded repeats this call.
        if (bitmap != null && ratio == 0) {
            targetAspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
        }
        // The listener only hears of a positive ratio, so a 0 stored before loading is not passed
        // on.
        if (cropBoundsChangeListener != null && targetAspectRatio > 0) {
            cropBoundsChangeListener.onCropAspectRatioChanged(targetAspectRatio);
        }
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    public void setTransformImageListener(ImageTransform.TransformListener listener) {
        transformListener = listener;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public void stopAnimations() {
        if (wrapAnimator != null) {
            wrapAnimator.cancel();
            wrapAnimator = null;
        }
    }

    void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        cropBoundsChangeListener = listener;
    }

    /**
     * The crop window, in this view's coordinates; the image is moved to cover it.
     */
    void setCropRect(RectF rect) {
        cropRect.set(rect);
        // Before loading there is nothing to move; onBitmapLoaded fits the image to the window
        // instead.
        if (bitmap != null) {
            wrapCropBounds(false);
        }
    }

    /**
     * Crops the part of the image under the crop window (at the image's resolution, no larger
     * than the max result size), writes it to the output uri and reports on the main thread.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, CropResultCallback callback) {
        // Stopping any wrap animation and snapping the matrix makes the crop use the final
        // placement rather than a frame from mid-animation.
        stopAnimations();
        wrapCropBounds(false);
        if (bitmap == null || cropRect.isEmpty()) {
            // This error reaches the callback at once, on the calling thread; success comes later
            // through CropTask.
            callback.onCropError(new IllegalStateException("no image to crop"));
            return;
        }
        // Scale is view pixels per bitmap pixel, so a 600 px window at scale 0.5 covers 1200
        // bitmap pixels; each side is at least 1.
        float scale = getCurrentScale();
        int width = Math.max(1, Math.round(cropRect.width() / scale));
        int height = Math.max(1, Math.round(cropRect.height() / scale));
        if (maxResultImageSizeX > 0 && maxResultImageSizeY > 0
                && (width > maxResultImageSizeX || height > maxResultImageSizeY)) {
            // Both sides shrink by one factor to fit the caps: 1200x900 under 1000x1000 gives k =
            // 0.833 and a result of 1000x750.
            float k = Math.min(maxResultImageSizeX / (float) width, maxResultImageSizeY / (float) height);
            width = Math.max(1, Math.round(width * k));
            height = Math.max(1, Math.round(height * k));
        }
        // Copies of the matrix and window are passed, so later gestures do not change what the
        // task draws; the bitmap itself is shared.
        new CropTask(getContext().getContentResolver(), bitmap, new Matrix(currentMatrix), new RectF(cropRect),
                width, height, format, quality, outputUri, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running wrap animation so it does not fight the finger.
            stopAnimations();
        }
        // The scale detector sees each event first, so its onScale edits the matrix before the
        // translation below.
        scaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        // On POINTER_UP the lifting finger is still in the event, so it is left out and the
        // average is taken over the rest; this keeps the centroid from jumping.
        boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        int div = pointerUp ? count - 1 : count;
        for (int i = 0; i < count; i++) {
            if (pointerUp && i == event.getActionIndex()) {
                continue;
            }
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= div;
        y /= div;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Whenever the set of fingers changes, the reference centroid and angle are reset,
                // so the next MOVE adds no jump.
                lastX = x;
                lastY = y;
                lastAngle = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning moves the image by the centroid's change since the last event.
                currentMatrix.postTranslate(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                if (rotateEnabled && count == 2) {
                    float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                            event.getX(1) - event.getX(0)));
                    if (!Float.isNaN(lastAngle)) {
                        // The change in the line's angle is applied as a rotation about the
                        // centroid.
                        currentMatrix.postRotate(angle - lastAngle, x, y);
                        if (transformListener != null) {
                            transformListener.onRotate(getCurrentAngle());
                        }
                    }
                    lastAngle = angle;
                }
                setImageMatrix(currentMatrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the image is brought back, animated, until it covers the crop window.
                wrapCropBounds(true);
                break;
            default:
                break;
        }
        return true;
    }

    private void postScale(float factor, float px, float py) {
        currentMatrix.postScale(factor, factor, px, py);
        setImageMatrix(currentMatrix);
        if (transformListener != null) {
            transformListener.onScale(getCurrentScale());
        }
    }

    /**
     * For rotation t and scale s, MSCALE_X is s cos t and MSKEW_Y is s sin t, so the root of the
     * sum of their squares is s at any angle.
     */
    private float getCurrentScale() {
        currentMatrix.getValues(matrixValues);
        float a = matrixValues[Matrix.MSCALE_X];
        float c = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(a * a + c * c);
    }

    private float getCurrentAngle() {
        currentMatrix.getValues(matrixValues);
        // MSKEW_X is -s sin t, so atan2 of it and s cos t gives -t, and negating it yields t in
        // degrees.
        return (float) -Math.toDegrees(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]));
    }

    /**
     * The scale at which the image, unrotated, just covers the crop window.
     */
    private float getMinScale() {
        if (bitmap == null || cropRect.isEmpty()) {
            return 1f;
        }
        // The larger ratio makes both sides cover: a 1000x500 bitmap in a 400x400 window needs
        // max(0.4, 0.8) = 0.8.
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    /**
     * Moves (and if needed enlarges) the image so it covers the crop window, animated or at once.
     */
    private void wrapCropBounds(boolean animate) {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        // The work is done on a copy, so currentMatrix keeps its value until the result is applied
        // or animated.
        Matrix target = new Matrix(currentMatrix);
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one with zero scale, gives no way back to
        // bitmap coordinates, so nothing is done.
        if (!target.invert(inverse)) {
            return;
        }
        // The crop window in bitmap coordinates; it must lie inside the bitmap.
        RectF inBitmap = new RectF(cropRect);
        inverse.mapRect(inBitmap);
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // If the mapped window exceeds the bitmap on either side, the image grows by that factor
        // about the window's centre; a window spanning 1200 of 1000 bitmap pixels gives 1.2. For a
        // rotated image the mapped bounding rect is what must fit.
        float grow = Math.max(inBitmap.width() / bw, inBitmap.height() / bh);
        if (grow > 1f) {
            target.postScale(grow, grow, cropRect.centerX(), cropRect.centerY());
            // The window is mapped again under the enlarged matrix, so the shift below works in
            // the new coordinates.
            target.invert(inverse);
            inBitmap.set(cropRect);
            inverse.mapRect(inBitmap);
        }
        float dx = 0;
        float dy = 0;
        // Overhang per axis in bitmap pixels: a left edge at -30 gives dx = -30.
        if (inBitmap.left < 0) {
            dx = inBitmap.left;
        } else if (inBitmap.right > bw) {
            dx = inBitmap.right - bw;
        }
        if (inBitmap.top < 0) {
            dy = inBitmap.top;
        } else if (inBitmap.bottom > bh) {
            dy = inBitmap.bottom - bh;
        }
        // preTranslate applies the shift in bitmap coordinates ahead of the scale and rotation, so
        // a window edge at bitmap -30 with dx = -30 lands on 0.
        target.preTranslate(dx, dy);
        if (!animate) {
            currentMatrix.set(target);
            setImageMatrix(currentMatrix);
            return;
        }
        // The animation blends each of the nine matrix values linearly from the current matrix to
        // the target, ending on the target at fraction 1.
        final float[] from = new float[9];
        final float[] to = new float[9];
        currentMatrix.getValues(from);
        target.getValues(to);
        final float[] step = new float[9];
        // Any earlier wrap animator is cancelled first, so two animators never write the matrix at
        // once.
        stopAnimations();
        wrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        wrapAnimator.setDuration(wrapAnimDuration);
        wrapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    step[i] = from[i] + (to[i] - from[i]) * f;
                }
                currentMatrix.setValues(step);
                setImageMatrix(currentMatrix);
            }
        });
        wrapAnimator.start();
    }

    private int resolveMaxBitmapSize() {
        if (maxBitmapSize > 0) {
            return maxBitmapSize;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen diagonal in pixels: 1080x1920 gives 2202.
        return Math.max(1, (int) Math.sqrt(Math.pow(metrics.widthPixels, 2) + Math.pow(metrics.heightPixels, 2)));
    }

    private void onBitmapLoaded(Bitmap loaded) {
        bitmap = loaded;
        setImageBitmap(loaded);
        // A ratio stored as 0 is now derived from the bitmap and reported to the listener.
        if (targetAspectRatio == 0) {
            setTargetAspectRatio(0);
        }
        // Resetting drops any transform left from a previous image; without a crop window yet, the
        // bitmap is drawn at its own size at the origin.
        currentMatrix.reset();
        if (!cropRect.isEmpty()) {
            // Scales to just cover the window and centres the bitmap on it: a 1000x500 bitmap in a
            // 400x400 window at (100,100) gets scale 0.8 and an offset of (-100, 100).
            float scale = getMinScale();
            currentMatrix.postScale(scale, scale);
            currentMatrix.postTranslate(cropRect.centerX() - loaded.getWidth() * scale / 2,
                    cropRect.centerY() - loaded.getHeight() * scale / 2);
        }
        setImageMatrix(currentMatrix);
        if (transformListener != null) {
            transformListener.onLoadComplete();
        }
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        // File and scheme-less uris are opened by path; others go through the ContentResolver, and
        // its null result becomes an IOException.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /**
     * Returns either the decoded Bitmap or the Exception that stopped the load, so onPostExecute
     * can tell the two apart on the main thread.
     */
    private class LoadTask extends AsyncTask<Void, Void, Object> {
        private final ContentResolver resolver;
        private final Uri uri;
        private final int maxSize;

        LoadTask(ContentResolver resolver, Uri uri, int maxSize) {
            this.resolver = resolver;
            this.uri = uri;
            this.maxSize = maxSize;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions; each pass opens a fresh stream because
                // the previous one has been consumed.
                options.inJustDecodeBounds = true;
                try (InputStream in = open(resolver, uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    throw new IOException("not an image: " + uri);
                }
                int sample = 1;
                // The sample doubles until both sides fit: 4000x3000 with a limit of 2202 stops at
                // 2, giving 2000x1500.
                while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                Bitmap decoded;
                try (InputStream in = open(resolver, uri)) {
                    decoded = BitmapFactory.decodeStream(in, null, options);
                }
                if (decoded == null) {
                    throw new IOException("decode failed: " + uri);
                }
                int degrees = 0;
                try (InputStream in = open(resolver, uri)) {
                    int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    // Only the three plain rotations are honoured; any other orientation value
                    // gives 0.
                    degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                            : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                            : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                } catch (Exception ignored) {
                    // No orientation: the image is shown as stored.
                }
                if (degrees != 0) {
                    Matrix rotate = new Matrix();
                    rotate.postRotate(degrees);
                    // For 90 and 270 the rotated copy swaps width and height, so later ratio and
                    // scale math sees the upright size.
                    decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
                }
                return decoded;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Bitmap) {
                onBitmapLoaded((Bitmap) result);
            } else if (transformListener != null) {
                transformListener.onLoadFailure((Exception) result);
            }
        }
    }

    /**
     * Static, so it holds no reference to the view; everything it uses comes through the
     * constructor.
     */
    private static class CropTask extends AsyncTask<Void, Void, Throwable> {
        private final ContentResolver resolver;
        private final Bitmap source;
        private final Matrix matrix;
        private final RectF crop;
        private final int width;
        private final int height;
        private final Bitmap.CompressFormat format;
        private final int quality;
        private final Uri output;
        private final CropResultCallback callback;

        CropTask(ContentResolver resolver, Bitmap source, Matrix matrix, RectF crop, int width, int height,
                 Bitmap.CompressFormat format, int quality, Uri output, CropResultCallback callback) {
            this.resolver = resolver;
            this.source = source;
            this.matrix = matrix;
            this.crop = crop;
            this.width = width;
            this.height = height;
            this.format = format;
            this.quality = quality;
            this.output = output;
            this.callback = callback;
        }

        @Override
        protected Throwable doInBackground(Void... voids) {
            try {
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                // Canvas transforms apply to the bitmap last-first: the matrix maps it into view
                // space, the translate moves the window's corner to the origin, and the scale maps
                // window size to output size (a 600 px window into 1000 px gives 1.667).
                canvas.scale(width / crop.width(), height / crop.height());
                canvas.translate(-crop.left, -crop.top);
                canvas.concat(matrix);
                canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
                OutputStream out = "file".equals(output.getScheme()) || output.getScheme() == null
                        ? new FileOutputStream(output.getPath()) : resolver.openOutputStream(output);
                if (out == null) {
                    throw new IOException("cannot write " + output);
                }
                try {
                    if (!result.compress(format, quality, out)) {
                        throw new IOException("cannot write " + output);
                    }
                } finally {
                    // The stream is closed and the result recycled whether or not compression
                    // succeeded; the source bitmap is left alone because the view still shows it.
                    out.close();
                    result.recycle();
                }
                return null;
            } catch (Throwable e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Throwable error) {
            // A null from doInBackground means success; the reported size is the output bitmap's
            // size.
            if (error == null) {
                callback.onCropFinished(output, width, height);
            } else {
                callback.onCropError(error);
            }
        }
    }
}
