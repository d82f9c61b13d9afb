package app.share;

/**
 * Tells long images (screenshots of long pages and the like) apart: taller than three times
 * their width. They are shown in a scrolling view instead of being fitted to the screen.
 */
public final class ImageSizeUtil {

    private static final int LONG_RATIO = 3;

    private ImageSizeUtil() {
    }

    public static boolean isLongImage(int width, int height) {
        return width > 0 && height > (long) width * LONG_RATIO;
    }

    /** Only photos know their size; any other item is not a long image. */
    public static boolean isLongImage(MediaItem2 item) {
        if (!(item instanceof ImageContent)) {
            return false;
        }
        ImageContent image = (ImageContent) item;
        return isLongImage(image.getWidth(), image.getHeight());
    }
}
