/*
 * Tracks whether an animation run has started and whether it was cancelled. Subclasses can then
 * tell, in onAnimationFinished, a natural end from one that followed a cancel. The started flag is
 * cleared only after that hook returns.
 */
package app.share;

import android.animation.Animator;

abstract class CancelAwareAnimatorListener implements Animator.AnimatorListener {
    private boolean started = false;
    private boolean cancelled = false;
    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
        started = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        onAnimationFinished(animation);
        started = false;
    }

    protected void onAnimationFinished(Animator animation) {
        // NOOP
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // NOOP
    }

    public boolean isActive() {
        return started && !cancelled;
    }
}
