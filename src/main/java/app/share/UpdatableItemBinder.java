package app.share;

/**
 * Binder that can also refresh an already bound holder without a full bind.
 */
public abstract class UpdatableItemBinder<T, V extends BaseViewHolder> extends ItemBinder<T, V> {


    /**
     * Updates an already bound holder.
     */
    public abstract void updateHolder(V holder, T item, int position);
}
