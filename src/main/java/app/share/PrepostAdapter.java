package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own posts that are still being sent (the "pre-posts" on top of the following feed),
 * one FileTransferHolder row each with its transfer progress. Row clicks go to the listener.
 */
public class PrepostAdapter extends RecyclerView.Adapter<FileTransferHolder> {

    private final RequestManager imageLoader;
    private ItemClickListener2<ListItem> listener;
    private final List<Post> items = new ArrayList<>();

    public PrepostAdapter(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setListener(ItemClickListener2<ListItem> listener) {
        this.listener = listener;
    }

    public List<Post> getItems() {
        return items;
    }

    public void setItems(List<Post> posts) {
        items.clear();
        items.addAll(posts);
        notifyDataSetChanged();
    }

    /**
     * A post already listed is not added again.
     */
    public void addItem(Post post) {
        if (items.contains(post)) {
            return;
        }
        items.add(post);
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(Post post) {
        int position = items.indexOf(post);
        if (position < 0) {
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Stores the post and updates its row in place when the row is on screen.
     */
    public void refreshItem(Post post, RecyclerView listView) {
        int position = items.indexOf(post);
        if (position < 0) {
            return;
        }
        items.set(position, post);
        if (listView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(position);
        if (holder instanceof FileTransferHolder) {
            ((FileTransferHolder) holder).update(post);
        }
    }

    @Override
    public FileTransferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileTransferHolder(parent, imageLoader, listener);
    }

    @Override
    public void onBindViewHolder(FileTransferHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public void onViewRecycled(FileTransferHolder holder) {
        holder.recycle();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
