/*
 * Gathers archive, e-book and document files through three scanners that share one collection
 * routine. Each scanner's scan passes its media type and fixed extension list to collectFiles.
 * collectFiles asks FileQueries for candidate paths, filters them, loads each file's info and
 * hands the flat result to the callback. Single-file lookup in every scanner goes through the same
 * loader.
 */
package app.share;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FileCollector {
    // Skips directories, missing files and files excluded by size for the given type.
    private static void collectFiles(Context context, MediaType type, String[] extensions, BaseItem callback) {
        // collectPaths fills this list in place rather than returning one.
        List<String> paths = new ArrayList<>();
        FileQueries.collectPaths(type, paths, context, extensions);

        List<MediaItem2> list = new ArrayList<>();
        for (String path : paths) {
            // Null entries are dropped here because new File(null) would throw
            // NullPointerException.
            if (path == null) {
                continue;
            }
            File file = new File(path);
            if (!file.isDirectory() && file.exists()) {
                // The size rule is checked only after the existence test, since File.length()
                // returns 0 for a missing file.
                if (!FileSizeRules.isExcluded(type, file.length())) {
                    FileItem info = loadFile(context, path);
                    // Paths whose info cannot be loaded give null and are left out, so the list
                    // can be shorter than paths.
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
        }
        // Passing null for sub-groups makes the result one flat level. The callback is still
        // called when nothing matched, with an empty list.
        callback.setItems(null, list);
    }

    private static FileItem loadFile(Context context, String path) {
        return FileQueries.loadFileInfo(context, path);
    }

    public static class ZipScanner extends SourceBackedProvider {
        String[] extensions;

        public ZipScanner(Context context, ContentSource options) {
            super(context, options);
            // These extensions are passed to FileQueries.collectPaths together with MediaType.ZIP.
            extensions = new String[]{".zip", ".rar", ".iso", ".7z"};
        }

        @Override
        protected void scan(BaseItem callback) {
            collectFiles(context, MediaType.ZIP, extensions, callback);
        }

        @Override
        public MediaItem2 findItem(MediaType type, String path) {
            // Callers must pass MediaType.FILE here, even though scan collects under
            // MediaType.ZIP.
            Preconditions.checkTrue(type == MediaType.FILE);
            return loadFile(context, path);
        }
    }

    public static class EbookScanner extends SourceBackedProvider {
        String[] extensions;

        public EbookScanner(Context context, ContentSource options) {
            super(context, options);
            extensions = new String[]{".umd", ".txt", ".ebk", ".chm"};
        }

        @Override
        protected void scan(BaseItem callback) {
            collectFiles(context, MediaType.EBOOK, extensions, callback);
        }

        @Override
        public MediaItem2 findItem(MediaType type, String path) {
            Preconditions.checkTrue(type == MediaType.FILE);
            return loadFile(context, path);
        }
    }

    public static class DocumentScanner extends SourceBackedProvider {
        String[] extensions;

        public DocumentScanner(Context context, ContentSource options) {
            super(context, options);
            // Each scanner differs only in this list and the media type it passes to collectFiles.
            extensions = new String[] {".doc",".xls", ".ppt", ".docx", ".xlsx", ".pptx", ".wps", ".pdf", ".rtf"};
        }

        @Override
        protected void scan(BaseItem callback) {
            collectFiles(context, MediaType.DOCUMENT, extensions, callback);
        }

        @Override
        public MediaItem2 findItem(MediaType type, String path) {
            Preconditions.checkTrue(type == MediaType.FILE);
            return loadFile(context, path);
        }
    }
}
