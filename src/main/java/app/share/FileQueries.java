package app.share;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the phone read through the MediaStore file table, and file items made from paths.
 */
public final class FileQueries {
    private FileQueries() {
    }

    /**
     * Adds the paths whose names end with one of the extensions (case is ignored) to paths.
     */
    public static void collectPaths(MediaType type, List<String> paths, Context context, String[] extensions) {
        if (extensions == null || extensions.length == 0) {
            return;
        }
        StringBuilder selection = new StringBuilder();
        String[] args = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            if (i > 0) {
                selection.append(" OR ");
            }
            selection.append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            args[i] = "%" + extensions[i];
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DATA},
                    selection.toString(), args, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            Logger.w("FileQueries", "collect " + type + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** A file item for the path, or null when no such file exists. */
    public static FileItem loadFileInfo(Context context, String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        DataBundle data = new DataBundle();
        data.put("id", path);
        data.put("ver", "");
        data.put("name", file.getName());
        data.put("has_thumbnail", false);
        data.put("file_path", path);
        data.put("file_size", file.length());
        data.put("is_exist", true);
        data.put("media_id", path);
        data.put("date_modified", file.lastModified());
        data.put("mimetype", FileUtils.getMimeType(path));
        return new FileItem(data);
    }
}
