/*
 * Keeps the current pipe state in a lazily created singleton and passes each change on to
 * registered listeners. A producer calls onStatusChanged. A repeat of the current state is
 * ignored; otherwise the state is stored and each listener gets the method matching it. A new
 * listener is told the current state as soon as it is added.
 */
package app.share;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class PipeStatusManager implements PipeStatusCallback {
    private static PipeStatusManager instance;

    /**
     * Held weakly: a listener that nothing else references drops out, so a caller must keep its
     * own reference for as long as it wants updates.
     */
    private Set<PipeStatusListener> listeners = Collections
            .newSetFromMap(new WeakHashMap<PipeStatusListener, Boolean>());
    /**
     * Starts as CLOSED, so a listener added before any change gets onClosed.
     */
    private PipeStatus status = PipeStatus.CLOSED;

    private PipeStatusManager() {

    }

    public static synchronized PipeStatusManager getInstance() {
        if (instance == null) {
            instance = new PipeStatusManager();
        }
        return instance;
    }

    /**
     * Replays the current state to the new listener at once. An exception from that call is
     * logged, and the listener stays registered.
     */
    public synchronized void addListener(PipeStatusListener listener) {
        Preconditions.notNull(listener);
        listeners.add(listener);
        try {
            dispatchStatus(status, listener);
        } catch (Exception e) {
            Logger.error("PipeStatusManager", "addListener error=" + e.getMessage());
        }

    }

    public synchronized void removeListener(PipeStatusListener listener) {
        Preconditions.notNull(listener);
        Logger.info("PipeStatusManager", "removeListener()");
        listeners.remove(listener);
    }

    private void dispatchStatus(PipeStatus status, PipeStatusListener listener) {
        Preconditions.notNull(listener);
        switch (status) {
        case CLOSED:
            listener.onClosed();
            break;
        case CONNECTING:
            listener.onConnecting();
            break;
        case CONNECTED:
            listener.onConnected();
            break;
        case ONLINE:
            listener.onOnline();
            break;
        default:
            break;
        }
    }

    public PipeStatus getStatus() {
        return status;
    }

    public boolean isOnline() {
        return PipeStatus.ONLINE == status;
    }

    private void notifyStatusChanged(PipeStatus status) {
        Logger.info("PipeStatusManager", "notifyStatusChanged: status = " + status.toString());
        // Runs under the lock taken by onStatusChanged. A listener that throws is logged, and the
        // remaining listeners are still notified.
        for (PipeStatusListener listener : listeners) {
            try {
                dispatchStatus(status, listener);
            } catch (Exception e) {
                Logger.warn("PipeStatusManager", "notifyListener error: " + e.getMessage());
            }
        }
    }

    @Override
    public synchronized void onStatusChanged(PipeStatus status) {
        // Repeated states are dropped, so listeners see only changes.
        if (this.status == status) {
            return;
        }
        this.status = status;
        notifyStatusChanged(status);
    }
}
