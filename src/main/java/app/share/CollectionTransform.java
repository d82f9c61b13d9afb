/*
 * Glide bitmap transformation that redraws the loaded image shrunk inside a 10px margin, then
 * stretches a bitmap drawable, chosen by resource id, over the whole output as a frame. The
 * constructor takes Glide's shared bitmap pool. transform draws into a pooled or new ARGB_8888
 * bitmap and returns it wrapped for that same pool. equals, hashCode and updateDiskCacheKey let
 * Glide's caches tell instances apart.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.security.MessageDigest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CollectionTransform implements Transformation<Bitmap> {
    private int drawableRes;
    private BitmapPool bitmapPool;

    public CollectionTransform(Context context, int res) {
        bitmapPool = Glide.get(context).getBitmapPool();
        drawableRes = res;

    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // Glide passes Integer.MIN_VALUE for an original-size request, so the source's own
        // dimensions are used in that case.
        int width = outWidth == Integer.MIN_VALUE ? source.getWidth() : outWidth;
        int height = outHeight == Integer.MIN_VALUE ? source.getHeight() : outHeight;

        // Reuse a pooled bitmap of exactly this size when one is free; a null result means none
        // was, so a new one is allocated.
        Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // Source is drawn inset by 10px on every side, the frame drawable is stretched over the whole bitmap
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        // For a 200x100 target and a 400x200 source: x scale 180/400 = 0.45, y scale 80/200 = 0.4;
        // shifted by 10, the source spans 10..190 by 10..90.
        matrix.setScale( ((float)width-20) / source.getWidth(), ((float)height-20)/source.getHeight());
        matrix.postTranslate(10,10);
        canvas.drawBitmap(source, matrix, paint);

        Drawable drawable = context.getResources().getDrawable(drawableRes);
        // The resource must resolve to a BitmapDrawable, otherwise this cast throws
        // ClassCastException.
        Bitmap overlay = ((BitmapDrawable) drawable).getBitmap();

        matrix.reset();
        // The frame is scaled separately on each axis to cover the target exactly: a 50x25 frame
        // on a 200x100 target gets a scale of 4 by 4.
        matrix.setScale( ((float)width / overlay.getWidth()), (float)height/ overlay.getHeight());
        canvas.drawBitmap(overlay, matrix, paint);
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CollectionTransform && ((CollectionTransform) o).drawableRes == drawableRes;
    }

    @Override
    public int hashCode() {
        return (getId().hashCode());
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // The disk key is the id text followed by the resource number, so transforms with
            // different frames are cached separately.
            messageDigest.update((getId() + drawableRes).getBytes(CHARSET));
        }
    }

    public String getId() {
        return "CollectionTransform";
    }
}
