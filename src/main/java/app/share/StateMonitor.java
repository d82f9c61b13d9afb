/*
 * Contract for monitors: attach or detach listeners, and request a state for the watched setting.
 */
package app.share;

import android.content.Context;

public interface StateMonitor {
    public void addListener(StateListener listener);

    public void removeListener(StateListener listener);

    public void applyState(Context ctx, ListItem.SwitchState state);
}
