package app.share;

/**
 * A transition listener that ignores every event; subclasses override the ones they need.
 */
public class SimpleTransitionListener implements BaseTransition.TransitionListener {

    @Override
    public void onTransitionStart(BaseTransition transition) {
    }

    @Override
    public void onTransitionEnd(BaseTransition transition) {
    }
}
