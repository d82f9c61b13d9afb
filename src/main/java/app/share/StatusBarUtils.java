package app.share;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: whether content can be laid out under a translucent status bar (API 19 and
 * up), the status bar colour of an activity (API 21 and up) and a window's system UI flags.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    public static boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Paints the activity's status bar with the colour resource. */
    public static void setColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /** Replaces the system UI visibility flags of the window's decor view. */
    public static void setSystemUiFlags(Window window, int flags) {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }
}
