/*
 * Wraps a SessionDBHelper on the shared message database as a lazily created singleton whose
 * methods pass Post records straight to the helper. release drops the helper and the instance, so
 * the next getInstance opens a new one.
 */
package app.share;

import java.util.List;

public class ItemStore {

    private ItemStore() {
        store = new SessionDBHelper(MessageDatabase.getInstance(AppContext.getInstance()));
    }

    public static synchronized ItemStore getInstance() {
        if (instance == null) {
            instance = new ItemStore();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance == null) {
            return;
        }
        instance.clearStore();
        instance = null;
    }

    private void clearStore() {
        store = null;
    }

    public List<Post> listAll() {
        return store.getSessions();
    }

    /**
     * Returns whatever value the helper produces for the inserted session.
     */
    public long insert(Post record) {
        return store.insertSession(record);
    }

    public void remove(Post record) {
        store.deleteSession(record);
    }

    public void update(Post record) {
        store.updateSession(record);
    }

    public Post get(long key) {
        return store.getSession(key);
    }

    private SessionDBHelper store;

    private static ItemStore instance;
}
