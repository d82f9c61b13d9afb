package app.share;

/**
 * Stand-in for the DRM engine of protected videos, which this build does not have. Without it no
 * file can be recognised as protected or as stored in TS segments, so every video is read and
 * fetched as the plain file it is stored as (the same answer DrmInputStream gives by refusing).
 */
public final class DrmUtils {

    private DrmUtils() {
    }

    /**
     * Whether protected videos are handled at all.
     */
    public static boolean isEnabled() {
        return false;
    }

    /**
     * Whether the file at path is a protected video.
     */
    public static boolean isDrmFile(String path) {
        return false;
    }

    /**
     * Whether the video with this cache path, remote path and id is fetched in TS segments.
     */
    public static boolean isTsSegmented(String cachePath, String remotePath, String id) {
        return false;
    }

    /**
     * The remote path the segments of a TS-segmented video stand under.
     */
    public static String resolveTsPath(String remotePath) {
        return remotePath;
    }
}
