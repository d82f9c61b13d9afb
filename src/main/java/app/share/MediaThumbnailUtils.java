/*
 * Builds a thumbnail bitmap from an item's local file, choosing the method by the type
 * MimeTypeResolver gives rather than by the item's own type. A video gives a frame, a photo a
 * reduced decode, and an app or game the icon from its APK. A missing file, another type or a null
 * bitmap all end in LoadException, so a caller either gets a bitmap or the exception, never null.
 */
package app.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Makes a thumbnail from an item's local file: a frame of a video, a reduced photo, or the icon
 * of an APK file.
 */
public final class MediaThumbnailUtils {

    /**
     * Target edge for photo decoding: a 4000x3000 photo halves while both sides stay at 320 or
     * more, 2000x1500, 1000x750, 500x375, then stops at sample 8, since 250 is under 320.
     */
    private static final int SIZE = 320;

    private MediaThumbnailUtils() {
    }

    @SuppressWarnings("deprecation")
    public static Bitmap loadThumbnail(Context context, MediaItem2 item) throws LoadException {
        String path = item == null ? null : item.getPath();
        // Covers a null item, a null path and a file that no longer exists.
        if (path == null || !FileUtils.exists(path)) {
            throw new LoadException("no local file for thumbnail: " + path);
        }
        Bitmap bitmap;
        MediaType type = MimeTypeResolver.resolve(item);
        if (type == MediaType.VIDEO) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else if (type == MediaType.PHOTO) {
            bitmap = MediaStoreHelper.decodeBitmap(path, SIZE, SIZE);
        } else if (type == MediaType.APP || type == MediaType.GAME) {
            bitmap = apkIcon(context, path);
        } else {
            throw new LoadException("no thumbnail for " + type + ": " + path);
        }
        // Every branch may yield null, so the single check here turns that into LoadException.
        if (bitmap == null) {
            throw new LoadException("thumbnail failed: " + path);
        }
        return bitmap;
    }

    private static Bitmap apkIcon(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        // Pointing both source dirs at the archive lets loadIcon read the icon from an APK that is
        // not installed.
        app.sourceDir = path;
        app.publicSourceDir = path;
        Drawable icon = app.loadIcon(pm);
        // A bitmap drawable's own bitmap is returned as is, without a copy.
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Other drawables are drawn onto a new bitmap; an intrinsic size of -1, meaning none, is
        // raised to 1.
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }
}
