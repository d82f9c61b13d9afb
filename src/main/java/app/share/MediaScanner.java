package app.share;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a new file to the system's media scanner so galleries list it. A file that is to stay out
 * of the media library (the hide-received-media setting) is not scanned.
 */
public final class MediaScanner {

    private MediaScanner() {
    }

    public static void scan(Context context, File file, boolean visible) {
        if (context == null || file == null || !visible || !file.exists()) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
