package app.share;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

/**
 * Prepares the layout parameters of the app's floating windows: a translucent surface, and on
 * screens with a cutout, a window that may extend into the cutout at the top edge, where these
 * windows sit.
 */
public final class WindowParamsUtils {

    private WindowParamsUtils() {
    }

    public static void adjust(WindowManager.LayoutParams params) {
        params.format = PixelFormat.TRANSLUCENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
