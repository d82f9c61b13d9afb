/*
 * Adapter for the transfer list. It keeps its own list of ListItem rows, maps each row to a
 * numbered view type and builds holders from those numbers. It binds or updates every holder that
 * is a BaseFooterHolder. Callers change rows through addItem, removeItem and refreshItem, which
 * find rows with contains and indexOf and so match by equals. The numbers returned by
 * getItemViewType must each have a case in onCreateViewHolder. Edit mode and the click listener
 * reach a holder on every bind. The action listener reaches ActionHolder and SelectableHolder only
 * when they are created.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

/**
 * Post rows are unwrapped so holders always get the inner ChatMessage. Holders are
 * recycled when their views are recycled or released.
 */
public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Glide RequestManager passed to every holder type except EmptyHolder.
     */
    private RequestManager imageLoader;
    private ItemListener<ListItem> itemClickListener;
    /**
     * Read only when ActionHolder or SelectableHolder is created, so it must be set before the
     * list creates those holders to reach them.
     */
    private ItemActionListener<ListItem> itemActionListener;
    /**
     * Pushed into each holder on bind, and setEditMode rebinds every row, so a change shows on all
     * visible rows.
     */
    private boolean inEditMode = false;
    /**
     * getItems returns this same list, so callers read the live rows, but changes made through
     * that reference send no notify calls.
     */
    private List<ListItem> items = new ArrayList<>();

    public DownloadAdapter(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setItemClickListener(ItemListener<ListItem> listener) {
        this.itemClickListener = listener;
    }

    public void setItemActionListener(ItemActionListener<ListItem> listener) {
        itemActionListener = listener;
    }

    public void setEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        notifyDataSetChanged();
    }

    /**
     * Copies the rows, so later changes to the caller's list do not reach the adapter.
     */
    public void setItems(List<ListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<ListItem> getItems() {
        return items;
    }

    /**
     * An equal row already present is ignored. Otherwise the row goes at the end, so with 4 rows
     * it is inserted and announced at position 4.
     */
    public void addItem(ListItem item) {
        if (items.contains(item)) {
            return;
        }

        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * position must lie in 0..size or List.add throws. An equal row already present leaves the
     * list unchanged.
     */
    public void addItem(ListItem item, int position) {
        if (items.contains(item)) {
            return;
        }

        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Only a holder found for the row is updated, with Post unwrapped first.
     */
    public void refreshItem(ListItem item, RecyclerView listView) {
        if (listView == null) {
            return;
        }

        // set swaps in the passed instance so later binds use it. No notify is sent: only a holder
        // currently attached at that position is updated, and other rows pick the new object up on
        // their next bind.
        if (items.contains(item)) {
            int index = items.indexOf(item);
            items.set(index, item);
            RecyclerView.ViewHolder vh = listView.findViewHolderForAdapterPosition(index);
            if (vh != null) {
                if (vh instanceof BaseFooterHolder) {
                    if (item instanceof Post) {
                        Post post = (Post) item;
                        ChatMessage msg = post.getMessage();
                        ((BaseFooterHolder) vh).update(msg);
                    } else
                        ((BaseFooterHolder) vh).update(item);
                }
            }
        }
    }

    /**
     * The position is read before removal so notifyItemRemoved names the slot the row occupied.
     * remove(Object) drops the same first equal element that indexOf found.
     */
    public void removeItem(ListItem item) {
        if (items.contains(item)) {
            int position = items.indexOf(item);
            items.remove(item);
            notifyItemRemoved(position);
        }
    }

    /**
     * Recycles the on-screen holder of a row without removing the row. It does nothing when the
     * row is absent, has no attached holder, or is not a BaseFooterHolder.
     */
    public void releaseItem(RecyclerView listView, ListItem item) {
        if (listView == null) {
            return;
        }

        if (items.contains(item)) {
            RecyclerView.ViewHolder vh = listView.findViewHolderForAdapterPosition(items.indexOf(item));
            if (vh != null) {
                if (vh instanceof BaseFooterHolder) {
                    ((BaseFooterHolder) vh).recycle();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Types 1–3 come from header rows, 6 and 7 from message rows, 8 from FileEntry and 9 from
        // LoadingItem, as chosen in getItemViewType.
        switch (viewType) {
            case 1: //progress
                holder = new ProgressHolder(parent, imageLoader);
                break;

            case 2:
                holder = new CompletedHolder(parent, imageLoader);
                break;

            case 3:
                holder = new TitleViewHolder(parent, imageLoader);
                break;

            case 6:
                holder = new ActionHolder(parent, imageLoader, itemActionListener);
                break;
            case 7:
                holder = new SelectableHolder(parent, imageLoader, itemActionListener);
                break;
            case 8:
                holder = new StatusHolder(parent, imageLoader);
                break;
            case 9:
                holder = new EmptyHolder(parent);
                break;

            // Covers any number getItemViewType can return that has no case here, including the 0
            // from its final fallback. The unknown type is logged.
            default:
                Log.d("DownloadAdapter", "onCreateViewHolder: error : view_type = " + viewType);
                holder = null;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, int position) {
        // Skips a position past the end of the list instead of letting items.get throw.
        if (position >= items.size()) {
            return;
        }
        final ListItem item = items.get(position);
        if (x instanceof BaseFooterHolder) {
            BaseFooterHolder holder = (BaseFooterHolder) x;
            holder.setEditMode(inEditMode);
            // A Post row binds its inner ChatMessage. Every other row binds itself.
            ListItem data = item instanceof Post ? ((Post) item).getMessage() : item;
            holder.bind(data, position);
            holder.setClickListener(itemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            //当首次初始化或数据在不显示在屏幕时, 刷新数据
            onBindViewHolder(x, position);
        } else {
            //用于局部刷新, 通过notifyItemChanged方法触发
            final ListItem item = (ListItem) payloads.get(0);
            // Only the first payload is used. A null payload leaves the holder as it was.
            if (item == null) {
                return;
            }

            // Payload updates unwrap Post the same way as full binds.
            ListItem data = x instanceof BaseFooterHolder && item instanceof Post ? ((Post) item).getMessage() : item;

            ((BaseFooterHolder) x).update(data);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Each BaseFooterHolder is told to recycle before the framework takes the view back.
        if (holder instanceof BaseFooterHolder) {
            ((BaseFooterHolder) holder).recycle();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Order matters: headers, FileEntry and LoadingItem are matched first. Message types 2 to 5
     * map to ActionHolder (6) and type 6 maps to SelectableHolder (7), whether or not the message
     * is wrapped in Post. Each number must match a case in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {

        // No range check here, unlike onBindViewHolder, so an out-of-range position throws from
        // List.get.
        final ListItem item = items.get(position);

        if (item instanceof FootCountItem) {
            return 3;
        }

        if (item instanceof FileEntry) {
            return 8;
        }

        if (item instanceof LoadingItem) {
            return 9;
        }

        // For header rows, message types 2–5 give 1 (ProgressHolder) and type 6 gives 2
        // (CompletedHolder). Any other type skips the remaining checks and reaches the final
        // return.
        if (item instanceof ProgressHeaderItem) {
            ChatMessage msg = ((ProgressHeaderItem) item).getMessage();
            switch (msg.getType()) {
                case 2:
                case 3:
                case 4:
                case 5:
                    return 1;

                case 6: {
                    return 2;
                }
            }
        } else if (item instanceof ChatMessage) {
            ChatMessage msg = (ChatMessage) item;
            switch (msg.getType()) {
                case 2:
                case 3:
                case 4:
                case 5: {
                    return 6;
                }
                case 6: {
                    return 7;
                }
            }
        } else if (item instanceof Post) {
            Post post = (Post) item;
            ChatMessage msg = post.getMessage();
            switch (msg.getType()) {
                case 2:
                case 3:
                case 4:
                case 5: {
                    return 6;
                }
                case 6: {
                    return 7;
                }
            }
        }

        // RecyclerView.Adapter returns 0 here. That number has no case in onCreateViewHolder and
        // goes to its default branch.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
