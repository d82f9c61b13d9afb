/*
 * Keeps records keyed by ref id in a map that mirrors a FriendReqDBHelper store. load fills the
 * map from every stored message, add writes to both, and lookups try the map before the store.
 * getInstance loads on first use, and release clears the map so the next instance reloads.
 */
package app.share;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentCache {

    private ContentCache() {
    }

    public static synchronized ContentCache getInstance() {
        if (instance == null) {
            instance = new ContentCache();
            instance.load();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance == null) {
            return;
        }
        instance.unload();
        instance = null;
    }

    /**
     * True if the key is cached or, failing that, present in the store.
     */
    public synchronized boolean exists(long key) {
        return cache.get(key) != null || dataStore.hasMessage(key);
    }

    public synchronized boolean add(RecordRef record) {
        if (record == null) {
            return false;
        }
        // A record with an existing ref id replaces the cached one, and the store receives an
        // insert either way.
        cache.put(record.getRefId(), record);
        dataStore.insertMessage(record);
        return true;
    }

    public synchronized void remove(long key) {
        // Only cached keys are removed; a key present only in the store is left there.
        RecordRef record = cache.get(key);
        if (record == null) {
            return;
        }
        cache.remove(key);
        dataStore.deleteMessage(key);
    }

    public synchronized RecordRef get(long key) {
        RecordRef record = cache.get(key);
        if (record != null) {
            return record;
        }
        // A store hit is returned without being put into the map, so later gets for that key read
        // the store again.
        return dataStore.getMessage(key);
    }

    private void load() {
        dataStore = new FriendReqDBHelper(MessageDatabase.getInstance(AppContext.getInstance()));
        for (RecordRef record : dataStore.getAllMessages()) {
            cache.put(record.getRefId(), record);
        }
    }

    private void unload() {
        dataStore = null;
        cache.clear();
    }

    public static class TimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTime((RecordRef) lhs, (RecordRef) rhs);
        }

        public int compareByTime(RecordRef lhs, RecordRef rhs) {
            // Orders newest first. Equal timestamps compare as 0.
            return lhs.getTimestamp() < rhs.getTimestamp() ? 1
                    : (lhs.getTimestamp() > rhs.getTimestamp() ? -1 : 0);
        }
    }

    private TimeComparator comparator = new TimeComparator();
    private final Map<Long, RecordRef> cache = new ConcurrentHashMap<>();

    private FriendReqDBHelper dataStore;
    private static ContentCache instance;
}
