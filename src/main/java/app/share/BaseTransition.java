package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A transition between two states of one view: it captures the view's values before and after a
 * change and animates between them with the animator that {@link #createAnimator} builds. The
 * listeners hear when the transition starts and ends.
 */
public abstract class BaseTransition {

    public interface TransitionListener {
        void onTransitionStart(BaseTransition transition);

        void onTransitionEnd(BaseTransition transition);
    }

    private final List<TransitionListener> listeners = new ArrayList<>();
    private long duration = -1;

    public abstract void captureStartValues(TransitionState transitionValues);

    public abstract void captureEndValues(TransitionState transitionValues);

    /**
     * The animator from the start to the end values, or null when there is nothing to animate.
     */
    public Animator createAnimator(ViewGroup sceneRoot, TransitionState startValues, TransitionState endValues) {
        return null;
    }

    public BaseTransition setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public BaseTransition addListener(TransitionListener listener) {
        listeners.add(listener);
        return this;
    }

    public BaseTransition removeListener(TransitionListener listener) {
        listeners.remove(listener);
        return this;
    }

    /**
     * Captures the view's start values, runs the change, and once the scene has been laid out
     * again captures the end values and plays the animator between them.
     */
    public void play(final ViewGroup sceneRoot, final View view, Runnable change) {
        final TransitionState start = new TransitionState(view);
        captureStartValues(start);
        change.run();
        sceneRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                TransitionState end = new TransitionState(view);
                captureEndValues(end);
                run(createAnimator(sceneRoot, start, end));
                return true;
            }
        });
    }

    private void run(Animator animator) {
        notifyStart();
        if (animator == null) {
            notifyEnd();
            return;
        }
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                notifyEnd();
            }
        });
        animator.start();
    }

    private void notifyStart() {
        // A copy, since listeners may remove themselves while being called.
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionStart(this);
        }
    }

    private void notifyEnd() {
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionEnd(this);
        }
    }
}
