/*
 * Declares an item binder whose subclasses bind one post into a PostViewHolder at a position.
 */
package app.share;

public abstract class AbstractPostAdapter<T extends Object, V extends PostViewHolder> extends
        ItemBinder<T, V> {
    public abstract void bind(V holder, T post, int position);
}
