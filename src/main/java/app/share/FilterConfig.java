package app.share;

import android.content.Context;

/**
 * Rules that narrow the local file list (LocalFileProvider): each FileFilter gives a condition on
 * the MediaStore files table that the listed files must meet.
 */
public class FilterConfig {

    public interface FileFilter {
        /**
         * An SQL condition on the files table, or null/empty when this filter keeps every file.
         */
        String getSelection(Context context);
    }
}
