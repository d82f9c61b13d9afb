package app.share;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * content:// uris of the app's files for other apps (camera output, shared images), served by the
 * app's FileProvider under the authority "PACKAGE.fileprovider".
 */
public final class FileUriProvider {
    private FileUriProvider() {
    }

    public static Uri toUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
