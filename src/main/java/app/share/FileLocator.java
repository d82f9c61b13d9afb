package app.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Finds the local file a peer asks for: the item itself (an app's APK or one of its split APKs, or
 * the media file) or its cached thumbnail, and makes thumbnails on demand.
 */
public final class FileLocator {
    private FileLocator() {
    }

    /**
     * The file for the request, or null when there is none. For apps mediaId is the package and
     * split names one of its split APKs; for other types mediaId is a path or a media id.
     */
    public static File getFile(Context context, MediaType type, FileType fileType, String mediaId, String split) {
        if (TextUtils.isEmpty(mediaId)) {
            return null;
        }
        if (type == MediaType.APP || type == MediaType.GAME) {
            return fileType == FileType.RAW ? apkFile(context, ContentEntry.splitId(mediaId).first, split) : null;
        }
        MediaItem2 item = findItem(type, mediaId);
        if (item == null || item.getFilePath() == null) {
            return null;
        }
        if (fileType == FileType.THUMBNAIL) {
            String thumb = FileInfoFactory.getThumbPath(item);
            return thumb != null ? new File(thumb) : null;
        }
        return new File(item.getFilePath());
    }

    /** A JPEG thumbnail of the item, or null when none can be made. */
    public static ByteArrayOutputStream loadThumbnail(Context context, MediaType type, String mediaId) {
        ContentSource source = ContentManager.getInstance().getLocalSource();
        MediaItem2 item = type == MediaType.APP || type == MediaType.GAME
                ? ProviderRegistry.getProvider(MediaType.APP).findItem(MediaType.APP, ContentEntry.splitId(mediaId).first)
                : findItem(type, mediaId);
        if (item == null) {
            return null;
        }
        try {
            Bitmap bitmap = source.loadBitmap(item);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return out;
        } catch (LoadException e) {
            Logger.w("FileLocator", "no thumbnail for " + mediaId + ": " + e);
            return null;
        }
    }

    private static MediaItem2 findItem(MediaType type, String mediaId) {
        // The local source registers the providers.
        ContentManager.getInstance().getLocalSource();
        if (new File(mediaId).isFile()) {
            return FileQueries.loadFileInfo(AppContext.get(), mediaId);
        }
        try {
            return ProviderRegistry.getProvider(type).findItem(type, mediaId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static File apkFile(Context context, String packageName, String split) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (TextUtils.isEmpty(split)) {
                return new File(info.sourceDir);
            }
            if (info.splitSourceDirs != null) {
                for (String dir : info.splitSourceDirs) {
                    if (new File(dir).getName().equals("split_" + split + ".apk")) {
                        return new File(dir);
                    }
                }
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
