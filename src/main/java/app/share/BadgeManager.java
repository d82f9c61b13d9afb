/*
 * Broadcasts events through one lazily created shared instance to two separate sets of
 * subscribers: ActionListener for action flow (start, done, error, cancel, counts, selection,
 * records, folder details) and ChangeListener for data changes (items, presence, owner, names,
 * ranges, progress). Subscribers register with the add methods. Each notify method walks a
 * snapshot of the matching set and calls one callback on every listener. The HashSet keeps one
 * entry per equal listener, so registering the same listener twice still delivers each event once.
 */
package app.share;

import java.util.HashSet;

public class BadgeManager {

    /**
     * Synchronized so that concurrent first calls create a single instance; every later call
     * returns that same object.
     */
    public static synchronized BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
        }
        return instance;
    }

    /**
     * Every callback has an empty body, so a subclass overrides only the events it handles and
     * silently ignores the rest.
     */
    public static abstract class ActionListener {

        public void onDetail(FolderInfo prop) {}
        public void onRecord(ChatMessage record) {}
        public void onFlag(boolean check) {}
        public void onCount(int count) {}
        public void onSelected(long key, boolean check) {}

        public void onRefresh() {
        }

        public void onStart() {
        }

        public void onDone() {
        }

        public void onError() {
        }

        public void onCancel() {
        }
    }

    /**
     * Uses the same empty-default pattern as ActionListener, here for data change events.
     */
    public static abstract class ChangeListener {

        public void onRefresh() {
        }

        public void onProgress(int offset) {
        }

        public void onRange(long uuid, long offset) {
        }

        public void onItemChanged(RecordRef record, int status) {
        }

        public void onOwner(UserProfile item) {
        }

        public void onPresence(UserProfile item, boolean status) {
        }

        public void onNamed(String name, long uuid) {
        }
    }

    public void addListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeListener(ChangeListener l) {
        listeners.remove(l);
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        actionListeners.remove(l);
    }

    public void notifySelected(long uuid, boolean status) {
        // Iterates over a copy, so a listener that adds or removes listeners inside its callback
        // does not disturb this loop; such changes apply from the next notification.
        for (ActionListener l : new HashSet<>(actionListeners)) {
            l.onSelected(uuid, status);
        }
    }

    public void notifyItemChanged(RecordRef item, int type) {
        for (ChangeListener l : new HashSet<>(listeners)) {
            l.onItemChanged(item, type);
        }
    }

    /**
     * Delivers to ChangeListener.onProgress; the ActionListener count callback, onCount, is
     * reached through notifyProgress instead.
     */
    public void notifyCount(int count) {
        for (ChangeListener l : new HashSet<>(listeners)) {
            l.onProgress(count);
        }
    }

    public void notifyPresence(UserProfile item, boolean status) {
        for (ChangeListener l : new HashSet<>(listeners)) {
            l.onPresence(item, status);
        }
    }

    public void notifyNamed(String name, long uuid) {
        for (ChangeListener l : new HashSet<>(listeners)) {
            l.onNamed(name, uuid);
        }
    }

    public void notifyRefresh() {
        for (ChangeListener l : new HashSet<>(listeners)) {
            l.onRefresh();
        }
    }

    public void notifyOwner(UserProfile item) {
        for (ChangeListener l : new HashSet<>(listeners)) {
            l.onOwner(item);
        }
    }

    public void notifyRange(long uuid, long offset) {
        for (ChangeListener l : new HashSet<>(listeners)) {
            l.onRange(uuid, offset);
        }
    }

    public void notifyRecord(ChatMessage record) {
        for (ActionListener l : new HashSet<>(actionListeners)) {
            l.onRecord(record);
        }
    }

    public void notifyFlag(boolean check) {
        for (ActionListener l : new HashSet<>(actionListeners)) {
            l.onFlag(check);
        }
    }

    public void notifyDetail(FolderInfo prop) {
        for (ActionListener l : new HashSet<>(actionListeners)) {
            l.onDetail(prop);
        }
    }

    public void notifyProgress(int count) {
        for (ActionListener l : new HashSet<>(actionListeners)) {
            l.onCount(count);
        }
    }

    public void notifyStart() {
        for (ActionListener l : new HashSet<>(actionListeners)) {
            l.onStart();
        }
    }

    public void notifyStop() {
        for (ActionListener l : new HashSet<>(actionListeners)) {
            l.onRefresh();
        }
    }

    public void notifyDone() {
        for (ActionListener l : new HashSet<>(actionListeners)) {
            l.onDone();
        }
    }

    public void notifyError() {
        for (ActionListener l : new HashSet<>(actionListeners)) {
            l.onError();
        }
    }

    public void notifyCancel() {
        for (ActionListener l : new HashSet<>(actionListeners)) {
            l.onCancel();
        }
    }

    /**
     * The sets are kept apart, so a listener of one kind never receives the other kind's events,
     * and one object registered in both gets each kind separately.
     */
    private final HashSet<ActionListener> actionListeners = new HashSet<>();
    private final HashSet<ChangeListener> listeners = new HashSet<>();
    private static BadgeManager instance;
}
