package app.share;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The window side of a player's full screen: the status bar is hidden while the screen is turned
 * to landscape (FullScreenHelper turns it) and shown again back in portrait.
 */
public final class ScreenOrientationHelper {

    private ScreenOrientationHelper() {
    }

    public static void enterFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
