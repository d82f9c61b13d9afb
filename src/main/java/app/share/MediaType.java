package app.share;

/**
 * Kind of a shared or transferred item. The text form ({@link #toString()}) travels in intents,
 * JSON and the share-zone table, and {@link #fromString(String)} reads it back; the ordinal is
 * stored in the message attachment table.
 */
public enum MediaType {
    PHOTO("photo"),
    MUSIC("music"),
    VIDEO("video"),
    APP("app"),
    GAME("game"),
    CONTACT("contact"),
    FILE("file"),
    DOCUMENT("doc"),
    ZIP("zip"),
    EBOOK("ebook");

    private final String value;

    MediaType(String value) {
        this.value = value;
    }

    /**
     * The type whose text form is {@code value} (case is ignored), or null for an unknown or empty
     * value.
     */
    public static MediaType fromString(String value) {
        if (value == null) {
            return null;
        }
        for (MediaType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    /** Applications and games, both shared as packages. */
    public boolean isApp() {
        return this == APP || this == GAME;
    }

    @Override
    public String toString() {
        return value;
    }
}
