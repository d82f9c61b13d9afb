/*
 * Classifies each view in a transition as appearing or disappearing by comparing its captured
 * visibility and parent between the start and end scenes. Both capture passes record the same two
 * values, which createAnimator reads back through isShown. The mode bit mask then decides which
 * subclass hook is called. Subclasses override onAppear or onDisappear to build the animator; the
 * base hooks return null, meaning no animation.
 */
package app.share;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

/**
 * A transition for views that appear or disappear: it captures whether the view is shown and
 * hands an appearing view to {@link #onAppear}, a disappearing one to {@link #onDisappear}, as far
 * as the mode allows (MODE_IN, MODE_OUT or both).
 */
public abstract class VisibilityTransition extends BaseTransition {

    /**
     * These are bit flags, combined with | and tested with &; the default enables both directions.
     */
    public static final int MODE_IN = 0x1;
    public static final int MODE_OUT = 0x2;

    private static final String PROPNAME_VISIBILITY = "android:visibility:visibility";
    private static final String PROPNAME_PARENT = "android:visibility:parent";

    private int mode = MODE_IN | MODE_OUT;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void captureStartValues(TransitionState transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionState transitionValues) {
        captureValues(transitionValues);
    }

    private void captureValues(TransitionState transitionValues) {
        View view = transitionValues.view;
        transitionValues.values.put(PROPNAME_VISIBILITY, view.getVisibility());
        transitionValues.values.put(PROPNAME_PARENT, view.getParent());
    }

    /**
     * A view counts as shown only when it is VISIBLE and has a parent. A missing capture counts as
     * hidden, so a newly added view appears and a removed one disappears.
     */
    private static boolean isShown(TransitionState values) {
        if (values == null) {
            return false;
        }
        Integer visibility = (Integer) values.values.get(PROPNAME_VISIBILITY);
        return visibility != null && visibility == View.VISIBLE && values.values.get(PROPNAME_PARENT) != null;
    }

    /**
     * Returns null when visibility did not flip or the mode excludes that direction; for example,
     * under MODE_OUT alone, a view going from hidden to shown gets no animator.
     */
    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionState startValues, TransitionState endValues) {
        boolean startShown = isShown(startValues);
        boolean endShown = isShown(endValues);
        if (!startShown && endShown && (mode & MODE_IN) != 0) {
            return onAppear(sceneRoot, endValues.view, startValues, endValues);
        }
        if (startShown && !endShown && (mode & MODE_OUT) != 0) {
            final View view = startValues.view;
            Animator animator = onDisappear(sceneRoot, view, startValues, endValues);
            if (animator != null && view.getParent() != null) {
                // A hidden view that is still attached stays shown while it animates out.
                final int endVisibility = view.getVisibility();
                view.setVisibility(View.VISIBLE);
                // The end visibility is read before being overwritten and is restored when the
                // animation ends; without this, the view would stay VISIBLE after animating out.
                animator.addListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(endVisibility);
                    }
                });
            }
            return animator;
        }
        return null;
    }

    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionState startValues, TransitionState endValues) {
        return null;
    }

    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionState startValues, TransitionState endValues) {
        return null;
    }
}
