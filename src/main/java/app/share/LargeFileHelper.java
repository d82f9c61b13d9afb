/*
 * Lists large files of the given filter type. A LoadException from the scan is logged and an empty
 * list is returned; other exceptions propagate.
 */
package app.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LargeFileHelper {
    public static List<MediaItem2> listLargeFiles(Context context, int filterType) {
        try {
            return LargeFileScanner.scan(context, filterType);
        } catch (LoadException e) {
            Logger.error("CleanHelper", "listLargeFileItems", e);
        }
        return new ArrayList();
    }
}
