package app.share;

import android.animation.ValueAnimator;

/**
 * Animator helpers.
 */
public final class AnimatorUtils {

    private AnimatorUtils() {
    }

    /** How far the animation is, 0 to 1, after its interpolator. */
    public static float fractionOf(ValueAnimator animation) {
        return animation.getAnimatedFraction();
    }
}
