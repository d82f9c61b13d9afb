/*
 * Queries the media store's external files table for rows of at least MIN_SIZE bytes, sorted by
 * size with the biggest first and optionally narrowed to one media type. Each row whose path still
 * names a regular file becomes a MediaItem2 through FileInfoFactory.createItem. toMediaStoreType
 * and toItemType translate between the caller's codes and the media store's types, one for each
 * direction. A null cursor or a runtime failure during the query turns into a LoadException, and
 * the cursor is closed on every path.
 */
package app.share;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the large files of the phone (10 MB and more), biggest first, from the media store's file
 * index. The filter type takes the codes of {@link FileInfoFactory#createItem}: 2 photos, 3 music,
 * 4 videos; 0 lists every large file.
 */
public final class LargeFileScanner {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; the long literal keeps the product in long arithmetic.
     */
    private static final long MIN_SIZE = 10L * 1024 * 1024;

    private LargeFileScanner() {
    }

    public static List<MediaItem2> scan(Context context, int filterType) throws LoadException {
        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.SIZE + " >= ?");
        // The arguments fill the "?" placeholders in order: the size bound first, then the media
        // type when a filter is set.
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(MIN_SIZE));
        int mediaStoreType = toMediaStoreType(filterType);
        // -1 means any code other than 2, 3 or 4 (0, for example), so no media type clause is
        // added and files of every type are listed.
        if (mediaStoreType >= 0) {
            selection.append(" AND ").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append(" = ?");
            args.add(String.valueOf(mediaStoreType));
        }
        List<MediaItem2> items = new ArrayList<MediaItem2>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                            MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.DATE_MODIFIED},
                    selection.toString(), args.toArray(new String[0]),
                    MediaStore.Files.FileColumns.SIZE + " DESC");
            if (cursor == null) {
                throw new LoadException("large files: no media store");
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path, or whose path is now missing or is a directory, are skipped
                // rather than listed.
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                // The column indexes follow the projection order (path, size, media type,
                // modified). DATE_MODIFIED is in seconds, so 1,600,000,000 becomes
                // 1,600,000,000,000 ms.
                items.add(FileInfoFactory.createItem(path, file.getName(), cursor.getLong(1), 0,
                        cursor.getLong(3) * 1000L, toItemType(cursor.getInt(2))));
            }
        } catch (RuntimeException e) {
            throw new LoadException("large files: query failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /** The media store's type for a filter code; -1 for no filter. */
    private static int toMediaStoreType(int filterType) {
        switch (filterType) {
            case 2:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case 3:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case 4:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default:
                return -1;
        }
    }

    /** The item code of FileInfoFactory.createItem for a media store type. */
    private static int toItemType(int mediaStoreType) {
        switch (mediaStoreType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                return 2;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
                return 3;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                return 4;
            // Media store types other than image, audio and video map to 0, the generic file code.
            default:
                return 0;
        }
    }
}
