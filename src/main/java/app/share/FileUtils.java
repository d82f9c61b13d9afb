package app.share;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: existence and size checks, names and extensions of paths, temp names, MIME types
 * from extensions, safe file names, copying and deleting (CacheFile and plain paths), and media
 * library refreshes.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    // ---- checks ----

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    /** A path on this device (not a URL) whose file is there. */
    public static boolean isLocalFile(String path) {
        return !TextUtils.isEmpty(path) && !hasScheme(path) && new File(path).isFile();
    }

    /** A local file that can be shown directly. */
    public static boolean isPreviewable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead() && file.length() > 0;
    }

    /** True when the text is already a URI with a scheme, so it needs no encoding. */
    public static boolean hasScheme(String s) {
        return s != null && s.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*");
    }

    public static long length(File file) {
        return file == null ? 0 : file.length();
    }

    public static long getFileLength(File file) {
        return length(file);
    }

    public static long getFileSize(File file) {
        return length(file);
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    // ---- names ----

    /** The last path segment: "/a/b/c.txt" gives "c.txt". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** The file name without its extension: "/a/b/c.txt" gives "c". */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension without the dot, or "" when there is none: "c.txt" gives "txt". */
    public static String getExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "";
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /** The last segment of a folder's path: "/a/b/" and "/a/b" give "b". */
    public static String getDirName(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = path;
        while (trimmed.length() > 1 && (trimmed.endsWith("/") || trimmed.endsWith("\\"))) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return getFileName(trimmed);
    }

    /** The hidden name a file or folder has while it is incomplete: "a.jpg" gives ".a.jpg.tmp". */
    public static String toTempName(String name) {
        return "." + name + ".tmp";
    }

    /** The path with the extension of its last segment removed. */
    public static String normalizeName(String path) {
        if (path == null) {
            return null;
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return path;
        }
        return path.substring(0, path.length() - (name.length() - dot));
    }

    /** Replaces the characters a file name may not hold with '_'. */
    public static String escapeName(String name) {
        if (name == null) {
            return null;
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /** Trims spaces and dots at the ends and keeps a name to 200 characters, extension kept. */
    public static String trimName(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim().replaceAll("^\\.+", "").replaceAll("[ .]+$", "");
        if (trimmed.length() <= 200) {
            return trimmed;
        }
        String ext = getExtension(trimmed);
        int keep = 200 - (ext.isEmpty() ? 0 : ext.length() + 1);
        return trimmed.substring(0, keep) + (ext.isEmpty() ? "" : "." + ext);
    }

    /** A path as a person reads it: below the external storage root, without the root. */
    public static String toDisplayPath(String path) {
        if (path == null) {
            return "";
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path.startsWith(root + "/")) {
            return path.substring(root.length() + 1);
        }
        return path;
    }

    /** The MIME type for a path's extension, or null. */
    public static String getMimeType(String path) {
        String ext = getExtension(path);
        if (ext.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public static String getMimeType(File file) {
        return file == null ? null : getMimeType(file.getName());
    }

    public static String hash(String text) {
        return Md5Utils.md5(text == null ? "" : text);
    }

    /** The folder for media the app saves on shared storage. */
    public static File getMediaDir(Context context) {
        File[] dirs = context.getExternalMediaDirs();
        if (dirs != null && dirs.length > 0 && dirs[0] != null) {
            return dirs[0];
        }
        File files = context.getExternalFilesDir(null);
        return files != null ? files : context.getFilesDir();
    }

    // ---- copy and delete ----

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** Copies the content of src into dest; false when that failed. */
    public static boolean copy(CacheFile src, CacheFile dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = src.openInputStream();
            out = dest.openOutputStream();
            pipe(in, out);
            return true;
        } catch (Exception e) {
            Logger.warn(TAG, "copy " + src + " to " + dest + " failed", e);
            return false;
        } finally {
            StringUtils.closeQuietly(in);
            StringUtils.closeQuietly(out);
        }
    }

    /** Copies one file to another path; false when that failed. */
    public static boolean copy(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new java.io.FileInputStream(srcPath);
            out = new FileOutputStream(destPath);
            pipe(in, out);
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "copy " + srcPath + " to " + destPath + " failed", e);
            return false;
        } finally {
            StringUtils.closeQuietly(in);
            StringUtils.closeQuietly(out);
        }
    }

    /**
     * Tells the media library about the file (or, with recursive set, every file in the folder),
     * so galleries and players list it.
     */
    public static void refresh(Context context, File file, boolean recursive) {
        if (file == null) {
            return;
        }
        java.util.List<String> paths = new java.util.ArrayList<>();
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isFile()) {
                        paths.add(child.getAbsolutePath());
                    }
                }
            }
        } else {
            paths.add(file.getAbsolutePath());
        }
        if (!paths.isEmpty()) {
            android.media.MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
        }
    }

    /** Writes the stream to the file and closes it. */
    public static void writeStream(InputStream in, CacheFile target) throws IOException {
        File file = new File(target.getAbsolutePath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            pipe(in, out);
        } finally {
            StringUtils.closeQuietly(in);
            StringUtils.closeQuietly(out);
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void delete(CacheFile file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            CacheFile[] children = file.listFiles();
            if (children != null) {
                for (CacheFile child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
