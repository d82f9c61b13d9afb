/*
 * Gives access to two notice stores on the shared message database, one for UserInfoResponse
 * notices and one for NoticeEntry notices, and relays change events to registered listeners. open
 * creates both stores and close drops them. getInstance opens them on first use, and reset closes
 * and reopens them in one synchronized step. Reads return each store's list viewed as a NoticeBase
 * list.
 */
package app.share;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class DataSyncManager {

    private DataSyncManager() {
    }

    public static synchronized DataSyncManager getInstance() {
        if (instance == null) {
            instance = new DataSyncManager();
            instance.open();
        }
        return instance;
    }

    public synchronized void reset() {
        close();
        open();
    }

    public interface Listener {

        enum ChangeType {
            INSERT,
            UPDATE,
            DELETE,
            REFRESH
        }

        void onChange(ChangeType type);
    }

    public synchronized void shutdown() {
        close();
        open();
    }

    private void open() {
        eventStore = new FollowNoticeDBHelper(MessageDatabase.getInstance(AppContext.getInstance()));
        messageStore = new PostNoticeDBHelper(MessageDatabase.getInstance(AppContext.getInstance()));
    }

    private void close() {
        eventStore = null;
        messageStore = null;
    }

    public synchronized List<NoticeBase> listEvents(long uuid, int size) {
        // The double cast through the raw List type lets the store's list of a subtype be returned
        // as List<NoticeBase> without copying.
        return (List<NoticeBase>) (List) eventStore.getNoticesBefore(uuid, size);
    }

    public synchronized List<NoticeBase> listMessages(long uuid, int size) {
        return (List<NoticeBase>) (List) messageStore.getPostNotices(uuid, size);
    }

    /**
     * Routes the notice by its runtime type. Any other type leaves rowId at -1 and returns false,
     * and so does an insert that returns a negative row id.
     */
    public synchronized boolean save(NoticeBase notice) {
        long rowId = -1;
        if (notice instanceof UserInfoResponse) {
            rowId = eventStore.insertNotice((UserInfoResponse) notice);
        } else if (notice instanceof NoticeEntry) {
            rowId = messageStore.insertPostNotice((NoticeEntry) notice);
        }
        return rowId >= 0;
    }

    /**
     * Passes the uuid to both stores' read markers; no rows are deleted here.
     */
    public synchronized void deleteByOwner(long uuid) {
        eventStore.setReadUntil(uuid);
        messageStore.setRead(uuid);
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public void notifyUpdate() {
        // Iterates over a copy so that listeners may register or unregister during the callback.
        for (Listener l : new HashSet<>(listeners)) {
            l.onChange(Listener.ChangeType.UPDATE);
        }
    }

    public class RecordOrder implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByPosition((NoticeBase) lhs, (NoticeBase) rhs);
        }

        /**
         * Sorts newest first: a later timestamp goes ahead, and equal timestamps compare as 0.
         */
        public int compareByPosition(NoticeBase lhs, NoticeBase rhs) {
            if (lhs.timestamp == rhs.timestamp) {
                return 0;
            }
            return lhs.timestamp < rhs.timestamp ? 1 : -1;
        }
    }

    private FollowNoticeDBHelper eventStore;
    private PostNoticeDBHelper messageStore;
    private RecordOrder comparator = new RecordOrder();

    private final HashSet<Listener> listeners = new HashSet<>();

    private static DataSyncManager instance;
}
