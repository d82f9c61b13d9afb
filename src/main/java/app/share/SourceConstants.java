package app.share;

/**
 * Fixes the package's media source as MediaType.APP.
 */
public final class SourceConstants {

    // source
    public static final MediaType source = MediaType.APP;
}
