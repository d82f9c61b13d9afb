package app.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A file or folder of the app's storage (downloads, cache, chunks): the java.io.File operations
 * the transfer and cache code use, plus positioned reads and writes through an opened handle.
 */
public class CacheFile {

    /** How {@link #open(Mode)} opens the file. */
    public enum Mode {
        Read, RW
    }

    private final File file;
    private RandomAccessFile handle;

    private CacheFile(File file) {
        this.file = file;
    }

    public static CacheFile get(String path) {
        return new CacheFile(new File(path));
    }

    public static CacheFile of(String path) {
        return get(path);
    }

    public static CacheFile fromPath(String path) {
        return get(path);
    }

    public static CacheFile create(String path) {
        return get(path);
    }

    public static CacheFile fromFile(File file) {
        return new CacheFile(file);
    }

    /** The entry called name inside the folder parent. */
    public static CacheFile create(CacheFile parent, String name) {
        return new CacheFile(new File(parent.file, name));
    }

    public File toFile() {
        return file;
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getPath();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public String getName() {
        return file.getName();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean delete() {
        return file.delete();
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    /** Creates this entry as a folder (with its parents). */
    public boolean create() {
        return file.mkdirs() || file.isDirectory();
    }

    public boolean createNewFile() throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.createNewFile();
    }

    public long length() {
        return file.length();
    }

    public long getLength() {
        return file.length();
    }

    /** Sets the length of the opened file. */
    public void setLength(long length) throws IOException {
        requireHandle().setLength(length);
    }

    /** Sets the file's length on disk (cut or zero-extended). */
    public void setSize(long size) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            raf.setLength(size);
        } catch (IOException e) {
            Logger.w("CacheFile", "set size of " + file + " failed: " + e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The folder's entries, or null when this is not a readable folder. */
    public CacheFile[] listFiles() {
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }
        CacheFile[] result = new CacheFile[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new CacheFile(files[i]);
        }
        return result;
    }

    public InputStream openInputStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public OutputStream openOutputStream() throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    public void open(Mode mode) throws FileNotFoundException {
        handle = new RandomAccessFile(file, mode == Mode.Read ? "r" : "rw");
    }

    public void seek(Mode mode, long offset) throws IOException {
        requireHandle().seek(offset);
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return requireHandle().read(buffer, offset, length);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        requireHandle().write(buffer, offset, length);
    }

    public void close() throws IOException {
        if (handle != null) {
            RandomAccessFile h = handle;
            handle = null;
            h.close();
        }
    }

    /** Files here are plain java.io files, which can be moved by rename. */
    public boolean supportsRename() {
        return true;
    }

    public boolean renameTo(CacheFile target) {
        return file.renameTo(target.file);
    }

    /** Renames within the same folder. */
    public boolean renameTo(String name) {
        return file.renameTo(new File(file.getParentFile(), name));
    }

    private RandomAccessFile requireHandle() throws IOException {
        if (handle == null) {
            throw new IOException("CacheFile not open: " + file);
        }
        return handle;
    }

    /**
     * Sends this file to the server as a feedback attachment of the signed-in user. The upload
     * runs on AuthApi's pool; its outcome is only logged.
     */
    public void upload() {
        AuthApi.uploadFeedbackImage(getAbsolutePath(), AccountManager.getInstance().getUid(),
                new TaskCallback<ApiResponse>() {
                    @Override
                    public void onSucceeded(ApiResponse response) {
                        Logger.d("CacheFile", "feedback uploaded: " + file.getName());
                    }

                    @Override
                    public void onFailed(ApiResponse response) {
                        Logger.w("CacheFile", "feedback upload failed: " + response.getCode());
                    }
                });
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
