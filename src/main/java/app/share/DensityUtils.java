/*
 * Converts density-independent pixels to pixels using the display density. The density comes
 * either from the application context returned by AppContext or from a passed context. The
 * remaining methods are alternate names that delegate to the context version.
 */
package app.share;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
    private static int spareIntA, spareIntB;

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. Example: 3dp at density 1.5 gives
     * 4.5, plus 0.5 is 5.0, which becomes 5.
     */
    public static int dpToPx(float dp) {
        DisplayMetrics metrics = AppContext.get().getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    /** As dpToPx(float), with the density of the given context. */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
