package app.share;

/**
 * Draws one kind of post row. Besides the full bind, a post row can be refreshed in place
 * ({@link #bind}: counts, states) when the list learns that its post changed.
 */
public abstract class PostDelegate<H extends PostViewHolder, T> extends ItemBinder<T, H> {

    /** Refreshes the row of a post that changed; the list calls it. */
    public void bind(H holder, T item, int position) {
        bindSingle(holder, item, position);
    }

    /** The in-place refresh; by default {@link #updateHolder}. */
    public void bindSingle(H holder, T item, int position) {
        updateHolder(holder, item, position);
    }

    /** The in-place refresh of rows that do not override bindSingle; by default a full bind. */
    public void updateHolder(H holder, T item, int position) {
        bindHolder(holder, item, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public H createHolder() {
        return (H) createViewHolder();
    }

    /** The row holder of rows that do not override createHolder. */
    public BaseViewHolder createViewHolder() {
        return super.createHolder();
    }
}
