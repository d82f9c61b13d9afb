/*
 * Finds files of a category by extension and delivers them as FileItems to a callback. Each nested
 * provider holds its own extension list, and its scan override passes that list, with a fixed
 * MediaType, to the shared scanCategory routine. scanCategory collects candidate paths through
 * FileScanHelper and drops null paths, directories, missing files and sizes that FileSizeFilter
 * rejects. It then builds a FileItem for each remaining path and hands the whole list over in one
 * setItems call. Lookup by path in findItem uses the same FileItem builder.
 */
package app.share;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FileCategoryScanner {


    private static void scanCategory(Context context, MediaType category,
                                     String[] extensions, BaseItem callback) {
        List<String> list = new ArrayList<String>();
        // The helper fills the list passed in, so list holds the candidate paths after this call.
        FileScanHelper.collectFilePaths(category, list, context, extensions);
        List<MediaItem2> result = new ArrayList<MediaItem2>();
        for (String path : list) {
            if (path == null) {
                continue;
            }
            File file = new File(path);
            // Short-circuiting means the length is read only for existing non-directory files, so
            // the size filter sees real file sizes.
            if (file.isDirectory() || !file.exists() ||
                    FileSizeFilter.shouldSkip(category, file.length())) {
                continue;
            }
            FileItem item = createFileItem(context, path);
            // Paths the helper cannot turn into an item are skipped rather than added as null.
            if (item == null) {
                continue;
            }
            result.add(item);
        }
        // The first argument is always null here, and the result is delivered in one call even
        // when it is empty.
        callback.setItems((List) null, result);
    }

    private static FileItem createFileItem(Context context, String path) {
        return FileScanHelper.createFileItem(context, path);
    }

    public static class DocumentCategory extends SourceBackedProvider {

        String[] extensions = {
                ".doc", ".xls", ".ppt", ".docx", ".xlsx", ".pptx", ".wps", ".pdf", ".rtf"
        };

        public DocumentCategory(Context context, ContentSource options) {
            super(context, options);
        }

        @Override
        protected void scan(BaseItem outputer) {
            scanCategory(context, MediaType.DOCUMENT, extensions, outputer);
        }

        @Override
        public MediaItem2 findItem(MediaType type, String path) {
            // The check expects MediaType.FILE, not the category type that scan uses.
            Preconditions.checkState(type == MediaType.FILE);
            return createFileItem(context, path);
        }
    }

    public static class EbookCategory extends SourceBackedProvider {

        String[] extensions = {
                ".umd", ".txt", ".ebk", ".chm"

        };

        public EbookCategory(Context context, ContentSource options) {
            super(context, options);
        }

        @Override
        protected void scan(BaseItem outputer) {
            scanCategory(context, MediaType.EBOOK, extensions, outputer);
        }

        @Override
        public MediaItem2 findItem(MediaType type, String path) {
            Preconditions.checkState(type == MediaType.FILE);
            return createFileItem(context, path);
        }
    }

    public static class ArchiveCategory extends SourceBackedProvider {

        String[] extensions = {
                ".zip", ".rar", ".iso", ".7z"
        };

        public ArchiveCategory(Context context, ContentSource options) {
            super(context, options);
        }

        @Override
        protected void scan(BaseItem outputer) {
            // Every archive extension, including .rar, .iso and .7z, is reported under
            // MediaType.ZIP.
            scanCategory(context, MediaType.ZIP, extensions, outputer);
        }

        @Override
        public MediaItem2 findItem(MediaType type, String path) {
            Preconditions.checkState(type == MediaType.FILE);
            return createFileItem(context, path);
        }
    }
}
