/*
 * Callbacks for a favorited message: start, add, progress as current of total, forward, removal,
 * deletion, sharing, and a sync result per fid.
 */
package app.share;

public interface FavoriteActionListener {

    void onStart();

    void onItemAdded(ChatMessage item);

    void onItemProgress(ChatMessage item, int current, int total);

    void onItemForwarded(ChatMessage item);

    void onItemRemoved(ChatMessage item);

    void onItemDeleted(ChatMessage item);

    void onItemShared(ChatMessage item);

    void onSyncResult(long fid, boolean success);
}
