package app.share;

import android.content.Context;
import android.net.Uri;

/**
 * Uris handed to other apps for the app's files.
 */
public final class FileUris {
    private FileUris() {
    }

    /** A file uri of the file. */
    public static Uri fromPath(Context context, CacheFile file) {
        return Uri.fromFile(file.toFile());
    }
}
