/*
 * Keeps ChatMessage entries keyed by message id, mirroring the task map from TransTaskManager.
 * Before each add or remove it reloads that map whenever the two sizes differ, then applies the
 * change and returns the new count.
 */
package app.share;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryCache {

    private HashMap<Long, ChatMessage> entries = new HashMap<Long, ChatMessage>();

    public void replaceAll(Map<Long, ChatMessage> all) {
        // A null or empty source is ignored, so syncing with an empty task map never clears the
        // cache.
        if (all == null || all.isEmpty()) {
            return;
        }
        entries.clear();
        entries.putAll(all);
    }

    public boolean contains(ChatMessage item) {
        if (item == null) {
            return false;
        }
        return entries.containsKey(item.getMessageId());
    }

    public int add(ChatMessage item) {
        syncWithSource();
        if (item == null) {
            return size();
        }
        // An id already present is overwritten, so the size stays the same, e.g. 3 before and 3
        // after.
        entries.put(item.getMessageId(), item);
        return size();
    }

    public int remove(ChatMessage item) {
        syncWithSource();
        if (item == null) {
            return size();
        }
        entries.remove(item.getMessageId());
        return size();
    }

    public void clear() {
        entries.clear();
    }

    public int size() {
        return entries.size();
    }

    public boolean hasVisible() {
        if (entries.isEmpty()) {
            return false;
        }

        for (ChatMessage item : entries.values()) {
            // Null and queued entries are skipped; the first other entry makes the result true.
            if (item == null || item.isQueued()) {
                continue;
            }
            return true;
        }

        return false;
    }

    private void syncWithSource() {
        Map<Long, ChatMessage> all = TransTaskManager.getInstance().getAllTasks();
        if (all.size() == entries.size()) {
            return;
        }
        replaceAll(all);
    }
}
