package app.share;

/**
 * Colour helpers.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /** The colour with its alpha set to the fraction (0 transparent, 1 opaque). */
    public static int withAlpha(float fraction, int color) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return ((int) (f * 255 + 0.5f) << 24) | (color & 0x00FFFFFF);
    }

    public static int blend(float fraction, int color) {
        return withAlpha(fraction, color);
    }
}
