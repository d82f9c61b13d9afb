/*
 * Feeds the watch-history list from its own copy of a mixed row list of records, group headings
 * and dividers. getItemViewType maps each row class to a view type, onCreateViewHolder maps that
 * type to a holder, and binding gives BaseFooterHolder rows the shared edit flag, the item and the
 * click listener. Edit-mode changes and new item lists rebind every row, while removeItem animates
 * a single row away.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RequestManager requestManager;

    private DataSource<ListItem> itemListener;
    private boolean editMode = false;

    /**
     * setItems copies into this list, while getItems returns this same list rather than a copy.
     */
    private List<ListItem> items = new ArrayList<>();

    public HistoryAdapter(RequestManager builder) {
        requestManager = builder;
    }

    public void setItemListener(DataSource<ListItem> listener) {
        itemListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setItems(List<ListItem> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public List<ListItem> getItems() {
        return items;
    }

    /**
     * Does nothing when the item is absent or null, so callers may pass headings that were never
     * created. The index is read before removal so the right row is animated out.
     */
    public void removeItem(ListItem listItem) {
        if (items.contains(listItem)) {
            int index = items.indexOf(listItem);
            items.remove(listItem);
            notifyItemRemoved(index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new VideoViewHolder(parent, requestManager);
                break;
            case 2:
                holder = new TitleViewHolder(parent, requestManager);
                break;
            case 3:
                holder = new DividerViewHolder(parent);
                break;
            // Any other type, including the 0 that super.getItemViewType gives for unmapped rows,
            // is only logged and yields a null holder.
            default:
                Log.d("DownloadAdapter", "onCreateViewHolder: error : view_type = " + viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= items.size()) {
            return;
        }

        ListItem item = items.get(position);

        // DividerViewHolder is not a BaseFooterHolder, so divider rows stay as inflated. The edit
        // flag is set before bind so the row is drawn in the current mode.
        if (holder instanceof BaseFooterHolder) {
            BaseFooterHolder footerHolder = (BaseFooterHolder) holder;
            footerHolder.setEditMode(editMode);
            footerHolder.bind(item, position);
            footerHolder.setDataSource(itemListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is used, and it must be a ListItem. update redraws the row
            // without setting the edit flag or listener again.
            ListItem item = (ListItem) payloads.get(0);
            if (item == null) {
                return;
            }
            if (holder instanceof BaseFooterHolder) {
                BaseFooterHolder footerHolder = (BaseFooterHolder) holder;
                footerHolder.update(item);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        if (item instanceof PostFileInfo) {
            return 1;
        }
        if (item instanceof FootCountItem) {
            return 2;
        }
        if (item instanceof LoadingItem) {
            return 3;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
