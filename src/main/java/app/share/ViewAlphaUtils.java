package app.share;

import android.util.Property;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The alpha a fade transition works with. While a transition runs, the alpha the view had before
 * (its non-transition alpha) is kept aside, and the transition alpha is applied on top of it, so
 * a view that was half transparent fades between 0 and its own 0.5.
 */
public final class ViewAlphaUtils {

    private static final Map<View, Float> savedAlpha = new WeakHashMap<>();

    /** The transition alpha as an animatable property. */
    public static final Property<View, Float> TRANSITION_ALPHA =
            new Property<View, Float>(Float.class, "transitionAlpha") {
                @Override
                public Float get(View view) {
                    return getTransitionAlpha(view);
                }

                @Override
                public void set(View view, Float alpha) {
                    setTransitionAlpha(view, alpha);
                }
            };

    private ViewAlphaUtils() {
    }

    public static void saveNonTransitionAlpha(View view) {
        synchronized (savedAlpha) {
            if (!savedAlpha.containsKey(view)) {
                savedAlpha.put(view, view.getAlpha());
            }
        }
    }

    /** Forgets the saved alpha of a view that ended visible. */
    public static void clearNonTransitionAlpha(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            synchronized (savedAlpha) {
                savedAlpha.remove(view);
            }
        }
    }

    public static void setTransitionAlpha(View view, float alpha) {
        Float base;
        synchronized (savedAlpha) {
            base = savedAlpha.get(view);
        }
        view.setAlpha(base != null ? base * alpha : alpha);
    }

    public static float getTransitionAlpha(View view) {
        Float base;
        synchronized (savedAlpha) {
            base = savedAlpha.get(view);
        }
        return base != null && base != 0f ? view.getAlpha() / base : view.getAlpha();
    }
}
