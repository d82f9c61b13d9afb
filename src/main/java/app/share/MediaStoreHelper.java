package app.share;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Media library and bitmap helpers: thumbnails the system keeps for an image, decoding an image
 * no larger than needed, saving and recycling bitmaps, and video rows read from the library.
 */
public final class MediaStoreHelper {

    private static final String TAG = "MediaStoreHelper";

    private MediaStoreHelper() {
    }

    /** The columns read for a video and how a row becomes a video item. */
    public static final class VideoQuery {
        public static final String[] PROJECTION = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION,
        };

        private VideoQuery() {
        }

        public static MediaItem2 fromCursor(Cursor cursor) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            int durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            long duration = durationColumn >= 0 ? cursor.getLong(durationColumn) : 0L;
            return FileInfoFactory.createVideoItem(path, duration);
        }
    }

    /** The file of the thumbnail the system keeps for the image, or null. */
    public static String getThumbnailPath(ContentResolver cr, int imageId, int kind, int width, int height) {
        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.DATA},
                    MediaStore.Images.Thumbnails.IMAGE_ID + "=? AND " + MediaStore.Images.Thumbnails.KIND + "=?",
                    new String[]{String.valueOf(imageId), String.valueOf(kind)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } catch (RuntimeException e) {
            Logger.warn(TAG, "thumbnail path of " + imageId + " failed: " + e);
            return null;
        } finally {
            StringUtils.closeQuietly(cursor);
        }
    }

    /**
     * The system's thumbnail of the image as JPEG bytes, scaled down to fit width x height when
     * both are given; null when there is none.
     */
    public static ByteArrayOutputStream loadThumbnail(ContentResolver cr, int imageId, int kind, int width, int height) {
        try {
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, imageId, kind, null);
            if (bitmap == null) {
                return null;
            }
            if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
                float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            bitmap.recycle();
            return out;
        } catch (RuntimeException | OutOfMemoryError e) {
            Logger.warn(TAG, "thumbnail of " + imageId + " failed: " + e);
            return null;
        }
    }

    /** Decodes the image at the largest power-of-two reduction that still covers maxWidth x maxHeight. */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.warn(TAG, "no memory to decode " + path);
            return null;
        }
    }

    /** Writes the bitmap to the file; false when that failed. */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Logger.warn(TAG, "save bitmap to " + file + " failed: " + e);
            return false;
        } finally {
            StringUtils.closeQuietly(out);
        }
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
