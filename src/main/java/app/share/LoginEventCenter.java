package app.share;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens waiting on a second sign-in (the guest sign-in screen) that it is settled
 * without them, for example when the phone sign-in resolved to the current account, so they
 * close.
 */
public final class LoginEventCenter {

    /** Told when the waiting sign-in is no longer needed. */
    public interface ActionListener {
        void onCancel();
    }

    private static final LoginEventCenter instance = new LoginEventCenter();
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();

    private LoginEventCenter() {
    }

    public static LoginEventCenter getInstance() {
        return instance;
    }

    public void addActionListener(ActionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeActionListener(ActionListener listener) {
        listeners.remove(listener);
    }

    public void notifyCancel() {
        for (ActionListener listener : listeners) {
            listener.onCancel();
        }
    }
}
