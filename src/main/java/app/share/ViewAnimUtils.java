/*
 * Each setter passes its value to the view only when the view is non-null, so animation code
 * working with optional views needs no null checks of its own.
 */
package app.share;

import android.view.View;

/**
 * Sets the animated properties of a view, ignoring a missing view.
 */
public final class ViewAnimUtils {

    private ViewAnimUtils() {
    }

    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static void setRotation(View view, float degrees) {
        if (view != null) {
            view.setRotation(degrees);
        }
    }

    public static void setTranslationY(View view, float y) {
        if (view != null) {
            view.setTranslationY(y);
        }
    }
}
