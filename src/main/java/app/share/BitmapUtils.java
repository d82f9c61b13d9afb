package app.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Bitmap helpers: drawable resources of the app as bitmaps, and turning pixels read back from
 * OpenGL (bottom row first) the right way up, and by the camera's rotation.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The app's drawable resource decoded to a bitmap, or null. */
    public static Bitmap decode(int drawableRes) {
        return BitmapFactory.decodeResource(AppContext.get().getResources(), drawableRes);
    }

    public static Bitmap fromResource(int drawableRes) {
        return decode(drawableRes);
    }

    /** The bitmap mirrored top to bottom. */
    public static Bitmap flip(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1f, -1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /** The bitmap turned clockwise by the degrees; the same bitmap for 0. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
