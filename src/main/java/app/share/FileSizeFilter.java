package app.share;

/**
 * Which scanned files are too small to offer: empty files always, and e-book files (mostly .txt)
 * under 10 KB, which are notes and logs rather than books.
 */
public final class FileSizeFilter {

    private static final long MIN_EBOOK_SIZE = 10 * 1024L;

    private FileSizeFilter() {
    }

    public static boolean shouldSkip(MediaType category, long length) {
        if (length <= 0) {
            return true;
        }
        return category == MediaType.EBOOK && length < MIN_EBOOK_SIZE;
    }
}
