package app.share;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

/**
 * Finds files by extension through the media store's file index, and makes file items of them.
 */
public final class FileScanHelper {

    private FileScanHelper() {
    }

    /**
     * Adds to paths every indexed file whose name ends with one of the extensions (".pdf" ...,
     * case ignored).
     */
    public static void collectFilePaths(MediaType category, List<String> paths, Context context, String[] extensions) {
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
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            Logger.warn("FileScanHelper", "scan " + category + " failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A file item for the file at path; null when there is no such file.
     */
    public static FileItem createFileItem(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        DataBundle data = new DataBundle();
        data.put("id", path);
        data.put("ver", "");
        data.put("name", file.getName());
        data.put("has_thumbnail", Boolean.FALSE);
        data.put("file_path", path);
        data.put("file_size", file.length());
        data.put("is_exist", Boolean.TRUE);
        data.put("date_modified", file.lastModified());
        data.put("mimetype", FileUtils.getMimeType(file));
        return new FileItem(data);
    }
}
