/*
 * Feeds a RecyclerView with topic rows and section-header rows. getItemViewType maps each entry to
 * a type, onCreateViewHolder builds the matching holder, and onBindViewHolder passes the entry and
 * the shared click listener to any holder that is a BaseFooterHolder. setItems replaces the whole
 * list at once.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;


import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

/**
 * Shows two view types: 0 for Topic rows and 1 for FootCountItem rows.
 */
public class TopicAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RequestManager loader;
    private ItemListener clickListener;
    private List<ListItem> items = new ArrayList<>();

    public TopicAdapter3(RequestManager loader, ItemListener clickListener) {
        super();
        this.loader = loader;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 0:
                vh = new TopicSelectViewHolder(parent, loader);
                break;

            case 1:
                vh = new TitleViewHolder(parent, loader);
                break;

            default:
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against a position past the current list; in that case the holder is left
        // unbound.
        if (position >= items.size()) {
            return;
        }

        ListItem item = items.get(position);
        if (holder instanceof BaseFooterHolder) {
            ((BaseFooterHolder)holder).bind(item, position);
            ((BaseFooterHolder)holder).setClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        if (item instanceof FootCountItem) {
            return 1;
        } else if (item instanceof  Topic) {
            return 0;
        } else {
            // Entries of any other class fall back to the base adapter's type, which is 0 by
            // default, so they get a TopicSelectViewHolder.
            return super.getItemViewType(position);
        }
    }

    public void setItems(List<ListItem> items) {
        this.items.clear();
        // The caller's list is copied, so later changes to it (the fragment keeps rebuilding its
        // own lists) don't show until the next setItems call, and notifyDataSetChanged then
        // redraws every row.
        List<ListItem> newItems = new ArrayList<>(items);
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }
}
