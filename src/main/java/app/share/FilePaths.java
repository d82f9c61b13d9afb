package app.share;

import java.io.File;

/**
 * Names of the state files of chunked transfers, derived from the content digest so the same
 * content resumes from the same files.
 */
public final class FilePaths {

    private FilePaths() {
    }

    /** The path in the folder named after the digest; callers add their own suffix. */
    public static String getFilePath(String md5, String dir) {
        return new File(dir, md5).getPath();
    }

    /**
     * A key for the digest at one modification time, so a changed file gets a new key: a path in
     * the app's temp folder (callers add their own suffix).
     */
    public static String buildKey(String md5, long lastModified) {
        return new File(AppState.getTempDirectory(), md5 + "_" + lastModified).getPath();
    }
}
