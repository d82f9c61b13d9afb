/*
 * Feeds a RecyclerView with ListItem rows and builds a FollowItemViewHolder for type 0 or a
 * ContactFootViewHolder for type 1. Both holders are handled as BaseFooterHolder. A full bind
 * turns on edit mode, binds the item, hands over the click listener and, for user rows, the portal
 * string. A bind with payloads passes only the first payload to the holder's update. setItems
 * replaces the whole backing list and redraws every row, so setClickListener and setPortal should
 * be called before setItems for the rows bound by that redraw to use them.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

/**
 * Rows are UserProfile (view type 0) and the EmptyPlaceholder footer (view type 1).
 */
public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list: setItems refills this same object, so changes the caller makes to
     * its list later are not shown until setItems runs again.
     */
    private List<ListItem> items = new ArrayList<>();
    private ItemListener clickListener;
    private Activity activity;
    /**
     * Glide RequestManager handed to every holder this adapter creates, for loading images.
     */
    private RequestManager options;
    /**
     * Forwarded to each user row's follow button on every full bind; null until setPortal is
     * called.
     */
    private String portal;

    public FollowAdapter(Activity activity, RequestManager options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // i is the value from getItemViewType, so 0 gives a user row and 1 the footer row.
        BaseFooterHolder holder = null;
        switch (i) {
            case 0:
                holder = new FollowItemViewHolder(viewGroup, activity, options);
                break;
            case 1:
                holder = new ContactFootViewHolder(viewGroup, options);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Skips a position past the end of the current list, e.g. a bind still queued after
        // setItems shrank the list; such a holder keeps its old content.
        if (i >= items.size()) {
            return;
        }

        ListItem listItem = items.get(i);
        if (holder instanceof BaseFooterHolder) {
            ((BaseFooterHolder) holder).setEditMode(true);
            ((BaseFooterHolder) holder).bind(listItem, i);
            ((BaseFooterHolder) holder).setClickListener(clickListener);

            // The portal is set after bind because FollowItemViewHolder.setPortal does nothing
            // until bind has looked up the follow button.
            if (holder instanceof FollowItemViewHolder) {
                ((FollowItemViewHolder) holder).setPortal(portal);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // With no payload this falls back to the full bind; otherwise only the first payload is
        // used, cast to ListItem, and a null first payload leaves the row untouched.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            ListItem listItem = (ListItem) payloads.get(0);
            if (listItem == null) {
                return;
            }

            if (holder instanceof BaseFooterHolder) {
                ((BaseFooterHolder) holder).update(listItem);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ListItem> list) {
        this.items.clear();
        // The entries are copied into the existing list rather than keeping the caller's
        // reference, so the fragments can keep editing their own users list without changing what
        // is on screen.
        this.items.addAll(new ArrayList<>(list));

        // Full redraw with no diffing, so every visible row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);

        if (item instanceof UserProfile) {
            return 0;
        }else if(item instanceof EmptyPlaceholder){
            return 1;
        }

        return super.getItemViewType(position);
    }


    public void setClickListener(ItemListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }
}
