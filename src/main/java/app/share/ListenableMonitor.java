/*
 * Keeps a shared list of state listeners for monitors and passes availability changes on to them,
 * each through its own TaskRunner task. Subclasses call notifyAvailable or notifyUnavailable when
 * the setting they watch changes. Adding and removing go through private helpers, which keep each
 * listener in the list only once.
 */
package app.share;

import java.util.Vector;

public abstract class ListenableMonitor implements StateMonitor {

    /**
     * Vector gives synchronized add, remove and contains. A listener that is added twice is stored
     * only once.
     */
    private Vector<StateListener> listeners = new Vector<>();

    @Override
    public void addListener(StateListener listener) {
        insertListener(listener);
    }

    @Override
    public void removeListener(StateListener listener) {
        deleteListener(listener);
    }

    private void insertListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void deleteListener(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener gets its own TaskRunner task, and the notification is made from that task's
     * onError.
     */
    protected void notifyAvailable(final ListItem.SwitchType s) {
        // Iterates the live list, so each listener registered at that moment gets one task per
        // notification, with the switch type s passed through unchanged.
        for (final StateListener listener : listeners) {
            TaskRunner.execute(new TaskRunner.TaskCallback() {
                @Override
                public void onError(Exception exp) {
                    listener.onAvailable(s);
                }
            });
        }
    }

    protected void notifyUnavailable(final ListItem.SwitchType s) {
        for (final StateListener listener : listeners) {
            TaskRunner.execute(new TaskRunner.TaskCallback() {
                @Override
                public void onError(Exception exp) {
                    listener.onUnavailable(s);
                }
            });
        }
    }
}
