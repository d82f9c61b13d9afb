package app.share;

import android.content.Context;
import android.view.View;

/**
 * Draws one view type of a {@link BaseRecyclerAdapter}: it names its view type and layout, makes
 * the holder and binds an item into it. The adapter hands it the list's context before the first
 * holder is made, so createHolder can inflate with {@link #context}.
 */
public abstract class ItemBinder<T, V extends BaseViewHolder> {
    protected Context context;

    public abstract int getViewType();

    public abstract int getLayoutId();

    /**
     * The row holder, around the inflated {@link #getLayoutId()} layout by default.
     */
    @SuppressWarnings("unchecked")
    public V createHolder() {
        return (V) new BaseViewHolder(View.inflate(context, getLayoutId(), null));
    }

    public abstract void bindHolder(V holder, T item, int position);

    /**
     * A tap on the row. Nothing by default.
     */
    public void onClick(V holder, T item, int position) {
    }

    /**
     * A long press on the row; true when it is consumed.
     */
    public boolean onItemLongClick(V holder, T item, int position) {
        return false;
    }

    void attach(Context context) {
        this.context = context;
    }
}
