/*
 * Glide bitmap transformation that shrinks the loaded image into the lower middle of the output
 * and, when an overlay drawable was supplied, draws it as a badge across the top. Drawing uses a
 * pooled or new ARGB_8888 bitmap with filtered, dithered paint for smoother scaling. All instances
 * compare equal and share one hash and one fixed disk cache key.
 */
package app.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.security.MessageDigest;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class PremiumTransform extends BitmapTransformation {
    private Drawable overlay;

    public PremiumTransform(Drawable overlay) {
        this.overlay = overlay;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // Integer.MIN_VALUE is Glide's original-size marker; in that case the source's own
        // dimensions are used.
        int width = outWidth == Integer.MIN_VALUE ? source.getWidth() : outWidth;
        int height = outHeight == Integer.MIN_VALUE ? source.getHeight() : outHeight;

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Source fills at most 70% of the target, centered horizontally and aligned to the bottom
        Matrix matrix = new Matrix();
        float scalex = ((float) width) * 0.7f / ((float) source.getWidth());
        float scaley = ((float) height) * 0.7f / ((float) source.getHeight());
        // Taking the smaller axis ratio keeps the aspect ratio. For a 100x100 target and a 200x100
        // source, x gives 0.35 and y gives 0.7, so 0.35 wins: the image becomes 70x35 and sits at
        // x 15, y 65, against the bottom edge.
        float scale = scalex < scaley ? scalex : scaley;
        matrix.postScale(scale, scale);
        float translatex = ((float) width - (float) source.getWidth() * scale) / 2;
        float translatey = ((float) height - (float) source.getHeight() * scale) ;
        matrix.postTranslate(translatex, translatey);
        canvas.drawBitmap(source, matrix, paint);
        if (overlay == null) {
            return bitmap;
        }
        // Overlay takes 35% of the height, centered horizontally at the top
        matrix.reset();
        // A non-null overlay must be a BitmapDrawable, or this cast throws.
        Bitmap overlayBitmap = ((BitmapDrawable)overlay).getBitmap();
        // Only height sets the uniform overlay scale: a 60x70 overlay on a 100x100 target gets a
        // scale of 0.5, becoming 30x35 at x 35.
        float scaleOver = ((float) height) * 0.35f / ((float) overlayBitmap.getHeight());
        matrix.setScale(scaleOver, scaleOver);
        translatex = ((float) width - (float) overlayBitmap.getWidth() * scaleOver) / 2;
        translatey = 0;
        matrix.postTranslate(translatex, translatey);
        canvas.drawBitmap(overlayBitmap, matrix, paint);
        return bitmap;
    }

    private static final byte[] idBytes = "PremiumTransform1".getBytes(CHARSET);

    @Override
    public boolean equals(Object o) {
        return o instanceof PremiumTransform;
    }

    @Override
    public int hashCode() {
        return ("PremiumTransform1".hashCode());
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
    }
}
