package app.share;

import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen brightness (0 to 255) as the video gestures change it: read from the window when it has
 * its own, else from the system setting; set on the window only, so it ends with the screen.
 */
public final class BrightnessUtils {

    private static final int MAX = 255;

    private BrightnessUtils() {
    }

    public static int getBrightness(android.app.Activity activity) {
        float own = activity.getWindow().getAttributes().screenBrightness;
        if (own >= 0) {
            return Math.round(own * MAX);
        }
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return MAX / 2;
        }
    }

    public static void setBrightness(Window window, int brightness) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = Math.max(1, Math.min(MAX, brightness)) / (float) MAX;
        window.setAttributes(params);
    }
}
