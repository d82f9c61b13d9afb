/*
 * Reads the shared MediaStore file table by path (its DATA column) and turns paths into file
 * items. collectPaths gathers matching paths by extension, buildSelection joins filter conditions
 * into one WHERE clause, and queryItem uses that clause to split a folder's contents into direct
 * sub-folders and files. queryItem builds each file through loadFileInfo, which reads only the
 * file system. deleteItem removes a folder from disk and then its rows from the table. Query
 * failures are logged, and the caller keeps whatever was gathered before the failure.
 */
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
        // With no extensions there would be no condition at all, so paths is left unchanged
        // instead of querying the whole table.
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
            // Each extension becomes one OR'd "DATA LIKE ?" term with argument "%"+extension; for
            // example, {".pdf", ".txt"} gives two terms with "%.pdf" and "%.txt".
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
            // Rows added before the failure stay in paths.
            Logger.w("FileQueries", "collect " + type + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The conditions of the filters joined with AND, or null when no filter narrows the list.
     */
    public static String buildSelection(Context context, List<FilterConfig.FileFilter> filters) {
        StringBuilder selection = new StringBuilder();
        for (FilterConfig.FileFilter filter : filters) {
            String condition = filter.getSelection(context);
            // Filters without a condition are skipped so they do not narrow the result.
            if (condition == null || condition.length() == 0) {
                continue;
            }
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            // Parentheses keep an OR inside one condition from binding across the AND: "a OR b"
            // and "c" give "(a OR b) AND (c)".
            selection.append('(').append(condition).append(')');
        }
        // Returns null rather than an empty string, so the result can be passed to a query as "no
        // selection".
        return selection.length() == 0 ? null : selection.toString();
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
        // id and media_id are both the path; has_thumbnail is false and ver is empty, because only
        // the file system is consulted.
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

    /**
     * The folder prefix as a group: its direct sub-folders (as folder entries) and the files right
     * in it, from the MediaStore file table; selection (may be null) narrows the files further.
     */
    public static BaseItem queryItem(Context context, String prefix, String selection, List<?> filters) {
        // Dropping one trailing slash makes "/s/D/" and "/s/D" the same folder and keeps the LIKE
        // pattern "folder/%" to a single slash.
        String folder = prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
        DataBundle data = new DataBundle();
        data.put("id", folder);
        data.put("name", new File(folder).getName());
        data.put("file_path", folder);
        BaseItem container = new BaseItem(MediaType.FILE, data);

        String where = MediaStore.Files.FileColumns.DATA + " LIKE ?";
        if (selection != null && selection.length() > 0) {
            where = where + " AND (" + selection + ")";
        }
        List<BaseItem> folders = new ArrayList<BaseItem>();
        List<MediaItem2> files = new ArrayList<MediaItem2>();
        java.util.Set<String> seenFolders = new java.util.HashSet<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns.DATA}, where, new String[]{folder + "/%"},
                    MediaStore.Files.FileColumns.DATA);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                // rest is the path below the folder: with folder "/s/D", "/s/D/x/y.pdf" gives rest
                // "x/y.pdf" and slash 1, so it becomes sub-folder "/s/D/x", while "/s/D/z.pdf" has
                // no slash and becomes a file.
                String rest = path.substring(folder.length() + 1);
                int slash = rest.indexOf('/');
                if (slash < 0) {
                    FileItem item = loadFileInfo(context, path);
                    // Rows whose file no longer exists on disk yield null and are left out.
                    if (item != null) {
                        files.add(item);
                    }
                } else {
                    String sub = folder + "/" + rest.substring(0, slash);
                    // Many descendant rows name the same sub-folder; the set adds each one only
                    // once.
                    if (seenFolders.add(sub)) {
                        DataBundle subData = new DataBundle();
                        subData.put("id", sub);
                        subData.put("name", rest.substring(0, slash));
                        subData.put("file_path", sub);
                        folders.add(new GiftBadge(MediaType.FILE, subData));
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.w("FileQueries", "query " + folder + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        container.setItems(folders, files);
        return container;
    }

    /** Deletes the folder with everything in it and drops its rows from the MediaStore. */
    public static void deleteItem(Context context, GiftBadge folder) {
        String path = folder.getPath();
        if (path == null) {
            return;
        }
        // The disk is deleted first, then the rows for the folder itself (=) and everything under
        // it (LIKE path/%) are dropped; a failure there is only logged.
        deleteTree(new File(path));
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.Files.FileColumns.DATA + " = ? OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?",
                    new String[]{path, path + "/%"});
        } catch (RuntimeException e) {
            Logger.w("FileQueries", "drop " + path + " from the media store failed: " + e);
        }
    }

    private static void deleteTree(File file) {
        // listFiles is null for a plain file. Children go before their parent because File.delete
        // fails on a non-empty directory, and each delete's result is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
