/*
 * Adapter for transfer rows with its own view-type table: header rows map to progress or completed
 * holders, and plain ChatMessage rows map to failed or paused holders. Rows are bound as they are,
 * with no Post unwrapping, and it has no action listener. Unknown view types still get an
 * EmptyHolder. Rows are added, removed and refreshed by equals, as with DownloadAdapter.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class DownloadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RequestManager imageLoader;
    private ItemListener<ListItem> itemClickListener;
    private boolean inEditMode = false;
    private List<ListItem> items = new ArrayList<>();

    public DownloadingAdapter(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Pushed into each holder after every full bind.
     */
    public void setItemClickListener(ItemListener<ListItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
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
     * An equal row already present is ignored. Otherwise the row is appended and announced at the
     * old size.
     */
    public void addItem(ListItem item) {
        if (items.contains(item)) {
            return;
        }

        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * position must lie in 0..size or List.add throws.
     */
    public void addItem(ListItem item, int position) {
        if (items.contains(item)) {
            return;
        }

        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Replaces the equal row with the passed instance and updates only an attached
     * BaseFooterHolder. The item is passed unchanged, with no unwrapping.
     */
    public void refreshItem(ListItem item, RecyclerView listView) {
        if (listView == null) {
            return;
        }

        if (items.contains(item)) {
            int index = items.indexOf(item);
            items.set(index, item);
            RecyclerView.ViewHolder vh = listView.findViewHolderForAdapterPosition(index);
            if (vh != null) {
                if (vh instanceof BaseFooterHolder)
                    ((BaseFooterHolder) vh).update(item);
            }
        }
    }

    /**
     * The index is taken before removal so the notify names the removed slot.
     */
    public void removeItem(ListItem item) {
        if (items.contains(item)) {
            int position = items.indexOf(item);
            items.remove(item);
            notifyItemRemoved(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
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

            case 4:
                holder = new FailedHolder(parent, imageLoader);
                break;

            case 5:
                holder = new PausedHolder(parent, imageLoader);
                break;

            case 8:
                holder = new EmptyHolder(parent);
                break;

            // Unknown numbers, including the 0 from the fallback in getItemViewType, are logged
            // under the DownloadAdapter tag and still get an EmptyHolder.
            default:
                Log.d("DownloadAdapter", "onCreateViewHolder: error : view_type = " + viewType);
                holder = new EmptyHolder(parent);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, int position) {
        // Positions past the end are ignored rather than throwing.
        if(position >= items.size()) {
            return;
        }
        final ListItem item = items.get(position);
        if (x instanceof BaseFooterHolder) {
            BaseFooterHolder holder = (BaseFooterHolder) x;
            holder.setEditMode(inEditMode);
            holder.bind(item, position);
            holder.setClickListener(itemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(x, position);
        } else {
            final ListItem item = (ListItem) payloads.get(0);
            if (item == null) {
                return;
            }
            // Unlike the full bind, only the first payload counts, and non-BaseFooterHolder
            // holders are left untouched.
            if (x instanceof BaseFooterHolder) {
                ((BaseFooterHolder) x).update(item);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        final ListItem item = items.get(position);

        // Header rows are tested on getRawType, while message rows below use getType. A header
        // whose raw type is outside 2–6 continues to the later checks.
        if (item instanceof ProgressHeaderItem) {
            ChatMessage msg = ((ProgressHeaderItem) item).getMessage();
            switch (msg.getRawType()) {
                case 2:
                case 3:
                case 4:
                case 5:
                    return 1;

                case 6:
                    return 2;

                default:
                    break;
            }
        }

        if (item instanceof FootCountItem) {
            return 3;
        }

        // Message type 6 gives 5 (PausedHolder), and types 2–5 give 4 (FailedHolder). For example,
        // a type 3 message gets a FailedHolder.
        if (item instanceof ChatMessage) {
            ChatMessage msg = (ChatMessage) item;
            switch (msg.getType()) {
                case 6:
                    return 5;

                case 2:
                case 3:
                case 4:
                case 5:
                    return 4;
            }
        }

        // The LoadingItem footer gets 8, an EmptyHolder.
        if (item instanceof LoadingItem) {
            return 8;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
