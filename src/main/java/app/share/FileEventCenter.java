/*
 * Process-wide hub that fans out media-item events to registered ChatListeners. Listeners live in
 * a HashSet, so registering one twice keeps a single entry and call order is not fixed. Every
 * notify loops over a copy of the set, so a listener may add or remove listeners from inside its
 * callback. updateMessage flips the item's selection through MessageStateHelper before telling
 * listeners.
 */
package app.share;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FileEventCenter {

    private final HashSet<ChatListener> listeners = new HashSet<>();
    private static FileEventCenter instance;

    public interface ChatListener {
        void onMessage(MediaItem2 event);

        void onUpdate(MediaItem2 item);

        void onBatch(List<MediaItem2> contentItems);
    }

    /**
     * Created lazily on first use; after release(), the next call builds a fresh instance with no
     * listeners.
     */
    public static FileEventCenter getInstance() {
        if (instance == null) {
            synchronized (FileEventCenter.class) {
                if (instance == null) {
                    instance = new FileEventCenter();
                }
            }
        }
        return instance;
    }

    public static void release() {
        // Listeners are cleared before the reference is dropped, so code still holding the old
        // instance dispatches to no one.
        instance.clearListeners();
        instance = null;
    }

    public void addListener(ChatListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChatListener listener) {
        listeners.remove(listener);
    }

    // Toggles the message's selection state and notifies listeners.
    public void updateMessage(MediaItem2 message) {
        MessageStateHelper.setSelected(message, !MessageStateHelper.isSelected(message));
        notifyUpdate(message);
    }

    /**
     * Each listener gets its own copy of the list, so one listener changing it does not affect the
     * others or the caller.
     */
    public void notifyListUpdate(List<? extends ContentEntry> items) {
        ArrayList<ChatListener> listeners = new ArrayList(this.listeners);
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((ChatListener) it.next()).onBatch(new ArrayList(items));
        }
    }

    private void notifyUpdate(MediaItem2 contentItem) {
        ArrayList<ChatListener> listeners = new ArrayList(this.listeners);
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((ChatListener) it.next()).onUpdate(contentItem);
        }
    }

    public void dispatchMessage(MediaItem2 item) {
        for (ChatListener listener : new ArrayList<>(listeners)) {
            listener.onMessage(item);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * No-op implementation, so callers override only the callbacks they need.
     */
    public static class ChatListenerAdapter implements ChatListener {

        @Override
        public void onMessage(MediaItem2 item) {
        }

        @Override
        public void onUpdate(MediaItem2 item) {
        }

        @Override
        public void onBatch(List<MediaItem2> list) {
        }
    }
}
