/*
 * Stores favorite entries as rows through a VideoHistoryDbHelper held by one lazily created
 * instance. Each method forwards to the helper. release drops the helper and the instance, so the
 * next getInstance builds both again.
 */
package app.share;

import java.util.List;

public class FavoriteManager {
    private static FavoriteManager instance;
    private VideoHistoryDbHelper store;

    // 私有构造函数
    private FavoriteManager() {
        store = new VideoHistoryDbHelper(MessageDatabase.getInstance(AppContext.get()));
    }

    // 使用当前类名作为锁
    public static synchronized FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance == null) {
            return;
        }
        instance.closeStore();
        instance = null;
    }

    private void closeStore() {
        store = null;
    }

    /**
     * Reads a page through the helper's oldest-first query.
     */
    public List<PostFileInfo> queryFavorites(int edgeIndex, int size) {
        return store.getOldestHistory(edgeIndex, size);
    }

    /**
     * Takes the same paging arguments but goes through the newest-first query.
     */
    public List<PostFileInfo> queryFavoritesByRange(int edgeIndex, int size) {
        return store.getNewestHistory(edgeIndex, size);
    }

    // 不存在则插入，否则更新
    public void toggleFavorite(PostFileInfo info) {
        if (!isFavorite(info)) {
            store.insertVideoHistory(info);
        } else {
            store.updateVideoHistory(info);
        }
    }

    public void removeFavorite(PostFileInfo info) {
        store.deleteVideoHistory(info);
    }

    /**
     * True when the helper finds a stored row for this info.
     */
    public boolean isFavorite(PostFileInfo info) {
        return store.queryVideoHistory(info) != null;
    }


}
