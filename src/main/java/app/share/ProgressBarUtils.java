package app.share;

import android.view.View;

import java.util.List;

/**
 * The arrow icons of the video seek gesture: playing lights them up one after another in list
 * order; resetting stops that and dims them all.
 */
public final class ProgressBarUtils {

    private static final float DIM_ALPHA = 0.3f;
    private static final long STEP_MS = 150L;

    private ProgressBarUtils() {
    }

    public static void playIcons(List<View> icons) {
        if (icons == null) {
            return;
        }
        for (int i = 0; i < icons.size(); i++) {
            View icon = icons.get(i);
            if (icon == null) {
                continue;
            }
            icon.setAlpha(DIM_ALPHA);
            icon.animate().alpha(1f).setStartDelay(i * STEP_MS).setDuration(STEP_MS * 2).start();
        }
    }

    @SafeVarargs
    public static void resetIcons(List<View>... lists) {
        for (List<View> icons : lists) {
            if (icons == null) {
                continue;
            }
            for (View icon : icons) {
                if (icon != null) {
                    icon.animate().cancel();
                    icon.setAlpha(DIM_ALPHA);
                }
            }
        }
    }
}
