package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a transfer page (records, record groups, text messages, peer cards). Which holder a
 * row gets is up to the item provider; every holder hears the row actions through the action
 * listener.
 */
public class TransferAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    /**
     * Gives each row its view type and makes the holder for a view type.
     */
    public interface ItemProvider {
        int getItemViewType(ListItem item);

        MessageViewHolder createViewHolder(ViewGroup parent, int viewType, RequestManager imageLoader);
    }

    private final RequestManager imageLoader;
    private final List<ListItem> items = new ArrayList<ListItem>();
    private ChatAction actionListener;
    private ItemProvider itemProvider;

    public TransferAdapter(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setActionListener(ChatAction actionListener) {
        this.actionListener = actionListener;
    }

    public void setItemProvider(ItemProvider itemProvider) {
        this.itemProvider = itemProvider;
        notifyDataSetChanged();
    }

    public void addItem(ListItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(List<ListItem> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void removeItem(ListItem item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.remove(index);
        notifyItemRemoved(index);
    }

    public int indexOf(ListItem item) {
        return items.indexOf(item);
    }

    /**
     * Puts target in origin's place; a target already listed elsewhere leaves its old place.
     */
    public void replaceItem(ListItem origin, ListItem target) {
        int index = items.indexOf(origin);
        if (index < 0) {
            return;
        }
        int old = items.indexOf(target);
        if (old >= 0 && old != index) {
            items.remove(old);
            if (old < index) {
                index--;
            }
        }
        items.set(index, target);
    }

    /**
     * Redraws the row's holder in place when it is on screen, else marks the row changed.
     */
    public void updateItem(ListItem item, RecyclerView listView) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.set(index, item);
        RecyclerView.ViewHolder holder = listView != null ? listView.findViewHolderForAdapterPosition(index) : null;
        if (holder instanceof MessageViewHolder && item instanceof AbstractMediaParam) {
            ((MessageViewHolder) holder).bindState((AbstractMediaParam) item);
        } else {
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemProvider != null ? itemProvider.getItemViewType(items.get(position)) : 0;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder holder = itemProvider != null
                ? itemProvider.createViewHolder(parent, viewType, imageLoader) : null;
        if (holder == null) {
            // A row no provider knows is kept in the list but shows nothing.
            holder = new MessageViewHolder(new View(parent.getContext()), imageLoader, false);
        }
        holder.setActionListener(actionListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        ListItem item = items.get(position);
        if (item instanceof AbstractMediaParam) {
            holder.bind((AbstractMediaParam) item, position);
            holder.bindState((AbstractMediaParam) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
