package app.share;

/**
 * The user's settings that screens read: switches by key, and the content type the content
 * screen opens on (the stored "content_default_type", photos when none is stored).
 */
public final class SettingsHelper {

    private SettingsHelper() {
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return new SettingsStore(AppContext.get()).getBoolean(key, defValue);
    }

    public static MediaType getDefaultContentType() {
        String stored = new SettingsStore(AppContext.get()).getString("content_default_type", null);
        MediaType type = stored == null ? null : MediaType.fromString(stored);
        return type != null ? type : MediaType.PHOTO;
    }

    public static MediaType getDefaultType() {
        return getDefaultContentType();
    }
}
