package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.io.File;

/**
 * Opens a local file in an app that can view its type.
 */
public final class FileOpenUtils {

    private FileOpenUtils() {
    }

    /**
     * From a context that is not an activity, the viewer starts in a new task.
     */
    public static void openFile(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        String type = FileUtils.getMimeType(path);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileUriProvider.toUri(context, new File(path)), type != null ? type : "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.warn("FileOpenUtils", "no app opens " + path + ": " + e);
        }
    }
}
