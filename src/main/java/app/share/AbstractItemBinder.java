package app.share;

public abstract class AbstractItemBinder<T, V extends BaseViewHolder> extends BaseAdapterItem<T, V> {

    /**
     * position is the adapter position of the bound item.
     */
    public abstract void bindData(V vHolder, T t, int position);
}
