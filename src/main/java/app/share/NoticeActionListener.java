/*
 * Callbacks that a notice row sends when it is bound, tapped or has its avatar tapped.
 */
package app.share;

public interface NoticeActionListener<T> {
    void onItemClick(T item);

    void onAvatarClick(T item);

    void onItemBound(T item);
}
