package app.share;

/**
 * What a download request asks for: the file itself ("raw", the default) or its thumbnail
 * ("thumbnail").
 */
public enum FileType {
    RAW("raw"),
    THUMBNAIL("thumbnail");

    private final String value;

    FileType(String value) {
        this.value = value;
    }

    /** The type named value (case is ignored); anything else is RAW. */
    public static FileType fromString(String value) {
        return THUMBNAIL.value.equalsIgnoreCase(value) ? THUMBNAIL : RAW;
    }

    @Override
    public String toString() {
        return value;
    }
}
