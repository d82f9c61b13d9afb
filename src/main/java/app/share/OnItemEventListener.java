/*
 * Callbacks for a click on a whole item and for a click on a child view inside it, the latter with
 * an extra index and payload.
 */
package app.share;

public interface OnItemEventListener<T> {
    void onItemClick(ItemViewHolder<T> holder, int position);

    public void onItemChildClick(ItemViewHolder<T> holder, int index, Object extra, int position);

}
