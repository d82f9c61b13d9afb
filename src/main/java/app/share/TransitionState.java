package app.share;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a transition captures for one view at the start or end of a scene change, keyed by
 * property name.
 */
public class TransitionState {

    public final Map<String, Object> values = new HashMap<String, Object>();
    public View view;

    public TransitionState() {
    }

    public TransitionState(View view) {
        this.view = view;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TransitionState)) {
            return false;
        }
        TransitionState state = (TransitionState) other;
        return view == state.view && values.equals(state.values);
    }

    @Override
    public int hashCode() {
        return 31 * (view != null ? view.hashCode() : 0) + values.hashCode();
    }
}
