/*
 * An abstract base for collection item binders that holds the outgoing flag, item listener,
 * selection checker and image request manager that subclasses use in bindItem.
 */
package app.share;

import com.bumptech.glide.RequestManager;

public abstract class CollectionItemBinder<T, V extends CollectionViewHolder> extends ItemBinder<T, V> {

    public boolean outgoing;
    public DataSource<FileEntry> listener;
    public CollectionAdapter.HasMoreChecker<FileEntry> selectionMode;
    protected RequestManager context;

    public abstract void bindItem(V holder, T item, int position);

}
