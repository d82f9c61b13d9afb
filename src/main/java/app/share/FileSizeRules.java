package app.share;

/**
 * Which files the category scans leave out: empty files, which have nothing to share.
 */
public final class FileSizeRules {
    private FileSizeRules() {
    }

    public static boolean isExcluded(MediaType type, long length) {
        return length <= 0;
    }
}
