package app.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Recycler adapter over a list of items, with optional header rows. Two ways to draw the items:
 * <ul>
 * <li>one layout for every row: pass its id to the constructor, and fill each row in
 * {@link #convert} (the row holder comes from {@link #createViewHolder});</li>
 * <li>one {@link ItemBinder} per view type: register them in {@link #registerBinders} with
 * {@link #registerBinder}, and map each item to a view type in {@link #getViewType}.</li>
 * </ul>
 * Binders are registered once, by {@link #initialize} or else on the first layout pass, so a
 * subclass may register binders that read its own fields.
 */
public abstract class BaseRecyclerAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * View types of header rows count down from here, one per header.
     */
    private static final int HEADER_VIEW_TYPE = -1000;

    protected List<T> items;
    protected Context context;
    private final int layoutResId;
    private final SparseArray<ItemBinder> binders = new SparseArray<>();
    private boolean initialized;
    private final List<View> headerViews = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemActionListener onItemActionListener;

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    /**
     * A long press on a row that its binder did not take.
     */
    public interface OnItemActionListener {
        void onItemAction(BaseRecyclerAdapter adapter, View view, int position);
    }

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.items = data == null ? new ArrayList<T>() : data;
    }

    public BaseRecyclerAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseRecyclerAdapter(List<T> data) {
        this(0, data);
    }

    /**
     * Registers the binders. Subclasses call it from their constructor once the fields the
     * binders read are set; later calls do nothing.
     */
    public void initialize() {
        if (!initialized) {
            initialized = true;
            registerBinders();
        }
    }

    /**
     * Where multi-type subclasses register their binders. Nothing by default.
     */
    public void registerBinders() {
    }

    public void registerBinder(ItemBinder binder) {
        binders.put(binder.getViewType(), binder);
    }

    public SparseArray<ItemBinder> getBinders() {
        initialize();
        return binders;
    }

    /**
     * The view type of an item; 0 unless a multi-type subclass says otherwise.
     */
    protected int getViewType(T item) {
        return 0;
    }

    /**
     * The holder of a single-layout row, made around the inflated layout.
     */
    @SuppressWarnings("unchecked")
    protected K createViewHolder(View itemView) {
        return (K) new BaseViewHolder(itemView);
    }

    /**
     * Fills a single-layout row. Nothing by default.
     */
    protected void convert(K holder, T item) {
    }

    public List<T> getData() {
        return items;
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Shows this list; the adapter keeps the list itself, not a copy.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<? extends T> data) {
        items = data == null ? new ArrayList<T>() : (List<T>) data;
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1 + getHeaderCount());
    }

    public void addItem(int index, T item) {
        items.add(index, item);
        notifyItemInserted(index + getHeaderCount());
    }

    public void addItems(Collection<? extends T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start + getHeaderCount(), data.size());
    }

    public void removeItem(T item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index + getHeaderCount());
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        addHeaderView(header, headerViews.size());
    }

    public void addHeaderView(View header, int index) {
        index = Math.max(0, Math.min(index, headerViews.size()));
        headerViews.add(index, header);
        notifyItemInserted(index);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.onItemActionListener = listener;
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return HEADER_VIEW_TYPE - position;
        }
        return getViewType(items.get(position - headerViews.size()));
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        if (viewType <= HEADER_VIEW_TYPE) {
            return (K) new BaseViewHolder(headerViews.get(HEADER_VIEW_TYPE - viewType));
        }
        final K holder;
        final ItemBinder binder = getBinders().get(viewType);
        if (binder != null) {
            binder.attach(parent.getContext());
            holder = (K) binder.createHolder();
        } else {
            holder = createViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition() - getHeaderCount();
                if (position < 0 || position >= items.size()) {
                    return;
                }
                if (binder != null) {
                    binder.onClick(holder, items.get(position), position);
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(BaseRecyclerAdapter.this, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition() - getHeaderCount();
                if (position < 0 || position >= items.size()) {
                    return false;
                }
                if (binder != null && binder.onItemLongClick(holder, items.get(position), position)) {
                    return true;
                }
                if (onItemActionListener != null) {
                    onItemActionListener.onItemAction(BaseRecyclerAdapter.this, v, position);
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(K holder, int position) {
        if (position < headerViews.size()) {
            return;
        }
        int dataPosition = position - headerViews.size();
        T item = items.get(dataPosition);
        ItemBinder binder = getBinders().get(holder.getItemViewType());
        if (binder != null) {
            binder.bindHolder(holder, item, dataPosition);
        } else {
            convert(holder, item);
        }
    }
}
