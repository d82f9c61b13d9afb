package app.share;

/**
 * Base binder for collection rows. bindItem receives the adapter position.
 */
public abstract class CollectionItemBinder<T, V extends CollectionViewHolder> extends BaseAdapterItem<T, V> {

    public boolean selectable;
    public DataSource<FileEntry> listener;
    public CollectionAdapter.HasMoreChecker<FileEntry> itemCallback;
    protected ImageLoader2 host;

    public abstract void bindItem(V holder, T item, int position);

}
