package app.share;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Recycler adapter over a list of items. Two ways to draw the items:
 * <ul>
 * <li>one layout for every row: pass its id to the constructor, and fill each row in
 * {@link #convert} (the row holder comes from {@link #createViewHolder});</li>
 * <li>one {@link ItemBinder} per view type: register them in {@link #registerBinders} with
 * {@link #registerBinder}, and map each item to a view type in {@link #getViewType}.</li>
 * </ul>
 * Binders are registered once, by {@link #initialize} or else on the first layout pass, so a
 * subclass may register binders that read its own fields.
 * <p>
 * Header views are stacked in one header row above the items and footer views in one footer row
 * below them, so positions of items are shifted by {@link #getHeaderCount()} (0 or 1). An empty
 * view, when set, takes the place of the items while there are none.
 */
public abstract class BaseRecyclerAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER_VIEW_TYPE = -0x111;
    private static final int EMPTY_VIEW_TYPE = -0x555;
    private static final int FOOTER_VIEW_TYPE = -0x333;

    protected List<T> items;
    protected Context context;
    private final int layoutResId;
    private final SparseArray<ItemBinder> binders = new SparseArray<>();
    private boolean initialized;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private FrameLayout emptyLayout;
    private boolean emptyViewEnabled = true;
    private boolean headerEnabled;
    private boolean loadMoreEnabled;
    private OnItemClickListener onItemClickListener;
    private OnItemActionListener onItemActionListener;

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    /**
     * A long press on a row that its binder did not take, or a tap on a child view its holder
     * marked with addChildClickListener.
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

    public List<T> getItems() {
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
        boolean wasEmpty = showsEmptyView();
        items.add(item);
        notifyInserted(wasEmpty, items.size() - 1 + getHeaderCount(), 1);
    }

    /**
     * Adds the item unless this very object is already listed.
     */
    public void addItemIfAbsent(T item) {
        for (T t : items) {
            if (t == item) {
                return;
            }
        }
        addItem(item);
    }

    /**
     * Stops the image loads of a row's image views so a recycled row shows nothing stale.
     */
    public void releaseItemImage(K holder) {
        releaseImages(holder.itemView);
    }

    private static void releaseImages(View view) {
        if (view instanceof ImageView) {
            Glide.with(view).clear(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseImages(group.getChildAt(i));
            }
        }
    }

    public void addItem(int index, T item) {
        boolean wasEmpty = showsEmptyView();
        items.add(index, item);
        notifyInserted(wasEmpty, index + getHeaderCount(), 1);
    }

    public void addItems(Collection<? extends T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        boolean wasEmpty = showsEmptyView();
        int start = items.size();
        items.addAll(data);
        notifyInserted(wasEmpty, start + getHeaderCount(), data.size());
    }

    public void addItems(int index, Collection<? extends T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        boolean wasEmpty = showsEmptyView();
        items.addAll(index, data);
        notifyInserted(wasEmpty, index + getHeaderCount(), data.size());
    }

    /**
     * Leaving the empty view swaps its row for the header, item and footer rows, so the whole list
     * is redrawn then.
     */
    private void notifyInserted(boolean wasEmpty, int position, int count) {
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(position, count);
        }
    }

    /** Replaces the item at an adapter position (headers counted), as its caller hands it. */
    public void setItemAt(int index, T item) {
        items.set(index - getHeaderCount(), item);
        notifyItemChanged(index);
    }

    public void removeAt(int index) {
        items.remove(index);
        notifyRemoved(index + getHeaderCount());
    }

    public void removeItem(T item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyRemoved(index + getHeaderCount());
        }
    }

    /**
     * Removing the last item swaps the rows for the empty view, so the whole list is redrawn then.
     */
    private void notifyRemoved(int position) {
        if (showsEmptyView()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        addHeaderView(header, -1);
    }

    /**
     * Puts a view in the header row at index (at the end when index is out of range).
     */
    public void addHeaderView(View header, int index) {
        boolean added = headerLayout == null || headerLayout.getChildCount() == 0;
        LinearLayout layout = getHeaderView(header.getContext());
        detach(header);
        if (index < 0 || index > layout.getChildCount()) {
            index = layout.getChildCount();
        }
        layout.addView(header, index);
        if (added) {
            notifyDataSetChanged();
        }
    }

    /**
     * Puts a view in the header row in place of the one at index, or at the end when there is
     * none there.
     */
    public void setHeaderAt(View header, int index) {
        if (headerLayout == null || index < 0 || index >= headerLayout.getChildCount()) {
            addHeaderView(header, index);
        } else {
            detach(header);
            headerLayout.removeViewAt(index);
            headerLayout.addView(header, index);
        }
    }

    /**
     * Takes a view out of the header row; the row goes when its last view does.
     */
    public void removeHeader(View header) {
        if (headerLayout == null || header.getParent() != headerLayout) {
            return;
        }
        headerLayout.removeView(header);
        if (headerLayout.getChildCount() == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * The header row, which holds every header view; null before the first one is added.
     */
    public LinearLayout getHeaderView() {
        return headerLayout;
    }

    /**
     * 1 while there is a header row, else 0: what adapter positions of items are shifted by.
     */
    public int getHeaderCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    /**
     * Puts a view at the end of the footer row.
     */
    public void addFooterView(View footer) {
        boolean added = footerLayout == null || footerLayout.getChildCount() == 0;
        if (footerLayout == null) {
            footerLayout = newRowLayout(footer.getContext());
        }
        detach(footer);
        footerLayout.addView(footer);
        if (added) {
            notifyDataSetChanged();
        }
    }

    public void removeFooterViews() {
        if (footerLayout != null && footerLayout.getChildCount() > 0) {
            footerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    /**
     * 1 while there is a footer row, else 0.
     */
    public int getFooterCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    /**
     * The view shown in place of the items while there are none.
     */
    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        detach(emptyView);
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    /**
     * The view given to setEmptyView, or null.
     */
    public View getEmptyView() {
        return emptyLayout == null || emptyLayout.getChildCount() == 0 ? null : emptyLayout.getChildAt(0);
    }

    /**
     * Whether the list pages in more items as it is scrolled to its end.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setEmptyViewEnabled(boolean enabled) {
        this.emptyViewEnabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * Whether the header row stays above the empty view while there are no items.
     */
    public void setHeaderEnabled(boolean enabled) {
        this.headerEnabled = enabled;
        notifyDataSetChanged();
    }

    private boolean showsEmptyView() {
        return emptyLayout != null && emptyViewEnabled && items.isEmpty();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.onItemActionListener = listener;
    }

    @Override
    public int getItemCount() {
        if (showsEmptyView()) {
            return 1 + (headerEnabled ? getHeaderCount() : 0);
        }
        return getHeaderCount() + items.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderCount();
        if (showsEmptyView()) {
            return headerEnabled && position < headers ? HEADER_VIEW_TYPE : EMPTY_VIEW_TYPE;
        }
        if (position < headers) {
            return HEADER_VIEW_TYPE;
        }
        int dataPosition = position - headers;
        if (dataPosition >= items.size()) {
            return FOOTER_VIEW_TYPE;
        }
        return getViewType(items.get(dataPosition));
    }

    /**
     * In a grid whose owner set no span sizes, the header, footer and empty rows take a whole
     * line, as in a list.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager && ((GridLayoutManager) recyclerView
                .getLayoutManager()).getSpanSizeLookup() instanceof GridLayoutManager.DefaultSpanSizeLookup) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == HEADER_VIEW_TYPE || type == FOOTER_VIEW_TYPE || type == EMPTY_VIEW_TYPE
                            ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        if (viewType == HEADER_VIEW_TYPE) {
            return (K) new BaseViewHolder(detach(headerLayout));
        }
        if (viewType == FOOTER_VIEW_TYPE) {
            return (K) new BaseViewHolder(detach(footerLayout));
        }
        if (viewType == EMPTY_VIEW_TYPE) {
            return (K) new BaseViewHolder(detach(emptyLayout));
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
        holder.setChildClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition() - getHeaderCount();
                if (position >= 0 && position < items.size() && onItemActionListener != null) {
                    onItemActionListener.onItemAction(BaseRecyclerAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == HEADER_VIEW_TYPE || viewType == FOOTER_VIEW_TYPE || viewType == EMPTY_VIEW_TYPE) {
            return;
        }
        int dataPosition = position - getHeaderCount();
        T item = items.get(dataPosition);
        ItemBinder binder = getBinders().get(viewType);
        if (binder != null) {
            binder.items.setSource(items);
            binder.bindHolder(holder, item, dataPosition);
        } else {
            convert(holder, item);
        }
    }

    @Override
    public void onViewRecycled(K holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).onViewRecycled();
        }
        holder.onRecycled();
    }

    @Override
    public void onViewDetachedFromWindow(K holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached();
    }

    private LinearLayout getHeaderView(Context context) {
        if (headerLayout == null) {
            headerLayout = newRowLayout(context);
            // A pixel high at least: RecyclerView counts a 0 px first row (all its header views
            // gone) as scrolled past, so a list at its top would report room to scroll up.
            headerLayout.setMinimumHeight(1);
        }
        return headerLayout;
    }

    private static LinearLayout newRowLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Takes the view out of the parent it was left in (a row view outlives its holder).
     */
    private static <V extends View> V detach(V view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
