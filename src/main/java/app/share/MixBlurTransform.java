/*
 * Turns a bitmap into a darkened, blurred background as a Glide transformation. transform
 * centre-crops the source to a square of at most 300 px, and applyOverlay tints a copy with
 * semi-transparent black. blurBitmap draws that into a bitmap shrunk by the sampling factor and
 * stack-blurs it, and the result is stretched to the requested size. Radius and sampling feed the
 * key, equality, hash and disk cache digest, so transforms with equal settings share cache
 * entries.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;

import com.blizchat.R;

import java.security.MessageDigest;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class MixBlurTransform implements Transformation<Bitmap> {
    private static int defaultRadius = 25;
    private static int defaultSampling = 2;

    public MixBlurTransform(Context context, int radius, int sampling) {
        mRadius = radius;
        mSampling = sampling;
    }

    public String getKey() {
        return "MixBlurTransform(mRadius=" + mRadius + ", mSampling=" + mSampling + ")";
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {

        // edge is the shorter side capped at 300: a 1200×800 source gives 300, and a 500×200
        // source gives 200.
        int width = resource.get().getWidth();
        int height = resource.get().getHeight();
        int edge = 300;
        if (width >= height) {
            if (resource.get().getHeight() < 300) {
                edge = resource.get().getHeight();
            }
        } else {
            if (resource.get().getWidth() < 300) {
                edge = resource.get().getWidth();
            }
        }
        // When either side is already no larger than edge, the crop returns the source unchanged,
        // so the bitmap here may not be square.
        Bitmap bitmap = scaleCenterCrop(resource.get(), edge);
        Bitmap overlay = applyOverlay(bitmap);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        // Sampling must be at least 1 and small enough to leave a non-zero size. With edge 300 and
        // sampling 2, the blur runs on a 150×150 RGB_565 bitmap.
        Bitmap scaledBitmap = Bitmap.createBitmap(overlay.getWidth() / mSampling, overlay.getHeight() / mSampling, Bitmap.Config.RGB_565);
        blurBitmap(scaledBitmap, overlay, paint);

        Bitmap targetBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
        // The filtering paint stretches the small blurred image to fill outWidth × outHeight.
        new Canvas(targetBitmap).drawBitmap(scaledBitmap, new Rect(0, 0, scaledBitmap.getWidth(),
                scaledBitmap.getHeight()), new Rect(0, 0, outWidth, outHeight), paint);
        // Only the blurred intermediate is released here. The returned bitmap is handed to Glide
        // wrapped with the pool from ImageLoader2.
        MediaStoreHelper.recycle(scaledBitmap);
        BitmapPool pool = ImageLoader2.get(context).getBitmapPool();
        return BitmapResource.obtain(targetBitmap, pool);
    }

    public Bitmap applyOverlay(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(result);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // drawColor blends with source-over, so the semi-transparent black darkens the whole copy
        // evenly.
        canvas.drawColor(AppContext.get().getResources().getColor(R.color.common_black_transparent_30));
        return result;
    }

    private Bitmap scaleCenterCrop(Bitmap source, int newSize) {
        if (source == null || newSize <= 0) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= newSize || height <= newSize) {
            return source;
        }

        // longSide keeps the aspect ratio: cropping 1200×800 to 300 scales it to 450×300, and
        // xPadding (450 − 300)/2 = 75 then selects the middle square.
        int longSide = Math.max(width, height) * newSize / Math.min(width, height);

        int scaledWidth = width > height ? longSide : newSize;
        int scaledHeight = width > height ? newSize : longSide;
        Bitmap scaled;
        try {
            // Scale it to that size.
            scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
        } catch (Exception e) {
            // A failure to scale or crop returns null instead of throwing.
            return null;
        }
        int xPadding = (scaledWidth - newSize);
        int yPadding = (scaledHeight - newSize);

        xPadding /= 2;
        yPadding /= 2;

        // Get rid of any border differences from the scaling, and return the rectangle shown.
        Bitmap dest;
        try {
            dest = Bitmap.createBitmap(scaled, xPadding, yPadding, newSize, newSize);
            // Only the intermediate scaled bitmap is recycled here, and only when the crop did not
            // return it. The caller still owns the source.
            if (dest != scaled) {
                scaled.recycle();
            }
        } catch (Exception e) {
            return null;
        }
        return dest;

    }

    private void blurBitmap(Bitmap bitmap, Bitmap preBitmap, Paint paint) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(preBitmap, new Rect(0, 0, preBitmap.getWidth(), preBitmap.getHeight()),
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        // The blur works in place on the downsampled bitmap with mRadius.
        BitmapBlurUtils.applyStackBlur(bitmap, mRadius, true);

    }

    @Override
    public boolean equals(Object o) {
        // Equality uses the same two fields as getKey, so equals, hashCode and the cache key
        // agree.
        return o instanceof MixBlurTransform && ((MixBlurTransform) o).mRadius == mRadius
                && ((MixBlurTransform) o).mSampling == mSampling;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    private int mRadius;
    private int mSampling;

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // CHARSET comes from Glide's Key interface. Writing the key string makes disk-cached
            // results differ per radius and sampling.
            messageDigest.update(getKey().getBytes(CHARSET));
        }
    }
}
