/*
 * Static helpers that animate a view's translation, alpha or scale with ObjectAnimator and start
 * it at once. The slide and fade helpers default to 200 ms, set the view's visibility themselves
 * at start or end, and add the caller's listener, when not null, after their own. The scale
 * helpers play two animators together in one AnimatorSet with a shared duration.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class ViewAnimations {

    public static void slideIn(final View view, AnimatorListenerAdapter listener) {
        // Starts one view height below its resting place, e.g. 120 px for a 120 px view, and
        // slides up to 0; the view becomes visible only when the animation starts.
        final ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        animation.setDuration(200);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });

        if (listener != null)
            animation.addListener(listener);

        animation.start();
    }

    public static void slideOut(final View view, AnimatorListenerAdapter listener) {
        // Slides down by the view's height and hides the view on end or on cancel, so an
        // interrupted slide still leaves it invisible.
        final ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        animation.setDuration(200);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });

        if (listener != null)
            animation.addListener(listener);

        animation.start();
    }

    public static void fadeIn(final View view, AnimatorListenerAdapter listener) {
        fadeInWithDuration(view, 200, listener);
    }

    public static void fadeInWithDuration(final View view, int ms, AnimatorListenerAdapter listener) {
        // Alpha always starts from 0, whatever the view's current alpha is.
        final ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        animation.setDuration(ms);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });

        if (listener != null)
            animation.addListener(listener);

        animation.start();
    }


    public static void fadeOut(final View view, AnimatorListenerAdapter listener) {
        fadeOutWithDuration(view, 200, listener);
    }

    public static void fadeOutWithDuration(final View view, int ms, AnimatorListenerAdapter listener) {
        final ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        animation.setDuration(ms);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is reset to 1 after hiding, so a later plain setVisibility(VISIBLE) shows
                // the view fully opaque.
                view.setAlpha(1f);
                view.setVisibility(View.INVISIBLE);
            }
        });

        if (listener != null)
            animation.addListener(listener);

        animation.start();
    }

    public static void scaleAndFade(final View view, float startScale, float endScale,
                                    float startAlpha, float endAlpha, int duration) {
        // Only scaleX is animated here, together with alpha.
        final ObjectAnimator scale = ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale);
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.playTogether(scale, alpha);
        set.start();
    }


    public static void scaleXY(final View view, float from, float middle, float to, int duration) {
        // Passes through middle, e.g. 1, 1.2, 1 gives a pulse that ends at normal size.
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", from, middle, to);
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", from, middle, to);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.playTogether(scaleY, scaleX);
        set.start();
    }

    public static void scaleToWithListener(final View view, float from, float to,
                                           int duration, AnimatorListenerAdapter listenerAdapter) {
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", from, to);
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", from, to);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.playTogether(scaleY, scaleX);
        // The listener is on the set, so its end callback fires once, after both scales finish.
        set.addListener(listenerAdapter);
        set.start();
    }
}
