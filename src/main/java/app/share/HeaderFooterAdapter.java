package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter with one header row, the item rows and one footer row whose data (of type F)
 * is the footer's state. Subclasses make the holders; item holders get the list's item event
 * listener.
 */
public abstract class HeaderFooterAdapter<T, F> extends RecyclerView.Adapter<ItemViewHolder> {
    private static final int HEADER_TYPE = -1000;
    private static final int FOOTER_TYPE = -1001;

    private final List<T> items = new ArrayList<>();
    private F footerData;
    private OnItemEventListener<T> itemEventListener;

    public abstract ItemViewHolder<T> createItemHolder(ViewGroup parent, int type);

    /**
     * The header row's holder; null for no visible header.
     */
    public abstract ItemViewHolder createHeaderHolder(ViewGroup parent, int type);

    /**
     * The footer row's holder.
     */
    public abstract ItemViewHolder createLoadMoreHolder(ViewGroup parent, int type);

    /**
     * The view type of the item at position; 0 unless a subclass says otherwise.
     */
    public int getItemType(int position) {
        return 0;
    }

    public List<T> getData() {
        return items;
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setItems(List<T> data) {
        updateItems(data, true);
    }

    /**
     * Replaces the items (replace) or appends to them.
     */
    public void updateItems(List<T> data, boolean replace) {
        if (replace) {
            items.clear();
        }
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setFooterData(F footerData) {
        this.footerData = footerData;
        notifyItemChanged(getItemCount() - 1);
    }

    public void setItemEventListener(OnItemEventListener<T> listener) {
        this.itemEventListener = listener;
    }

    /**
     * Binds an item row; subclasses call this first, then bind the item itself.
     */
    @SuppressWarnings("unchecked")
    protected void bindItemHolder(ItemViewHolder<T> holder, int position) {
        holder.setListener(itemEventListener);
    }

    @Override
    public int getItemCount() {
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_TYPE;
        }
        if (position == getItemCount() - 1) {
            return FOOTER_TYPE;
        }
        return getItemType(position - 1);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE) {
            ItemViewHolder header = createHeaderHolder(parent, viewType);
            if (header == null) {
                // No header: an empty row keeps the positions the same.
                View empty = new View(parent.getContext());
                empty.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                header = new ItemViewHolder(empty);
            }
            return header;
        }
        if (viewType == FOOTER_TYPE) {
            return createLoadMoreHolder(parent, viewType);
        }
        return createItemHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER_TYPE) {
            return;
        }
        if (type == FOOTER_TYPE) {
            holder.bindData(footerData);
            return;
        }
        bindItemHolder(holder, position - 1);
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycle();
    }
}
