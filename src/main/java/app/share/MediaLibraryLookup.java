/*
 * Looks up one video in the external MediaStore by its exact file path and converts the first
 * matching row to a MediaItem2. It returns null when nothing matches or the query fails.
 */
package app.share;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class MediaLibraryLookup {
    public static MediaItem2 queryVideoByPath(Context context, String path) {
        Cursor cursor = null;
        try {
            // The _data column holds the file path, so the selection matches one exact path,
            // passed as a selection argument rather than concatenated.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStoreHelper.VideoQuery.PROJECTION, "_data=?", new String[]{path}, "bucket_display_name");
            if (cursor == null) {
                Logger.w("ReceivedFileManager", "cannot find video item from library: " + path);
                StringUtils.closeQuietly(cursor);
                return null;
            } else if (cursor.moveToNext()) {
                MediaItem2 videoItem = MediaStoreHelper.VideoQuery.fromCursor(cursor);
                StringUtils.closeQuietly(cursor);
                return videoItem;
            } else {
                StringUtils.closeQuietly(cursor);
                return null;
            }
        } catch (Exception e) {
            Logger.w("ReceivedFileManager", "convert video failed!", e);
            StringUtils.closeQuietly(cursor);
            return null;
        } catch (Throwable th) {
            StringUtils.closeQuietly(cursor);
            throw th;
        }
    }
}
