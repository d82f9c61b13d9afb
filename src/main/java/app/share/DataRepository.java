package app.share;

/**
 * Hands out the source that shareable content of this phone is read from.
 */
public final class DataRepository {
    private static final DataRepository INSTANCE = new DataRepository();

    private DataRepository() {
    }

    public static DataRepository getInstance() {
        return INSTANCE;
    }

    public static DataRepository get() {
        return INSTANCE;
    }

    public ContentSource getContentSource() {
        return ContentManager.getInstance().getLocalSource();
    }

    public ContentSource getLoader() {
        return getContentSource();
    }

    public ContentSource getContentLoader() {
        return getContentSource();
    }
}
