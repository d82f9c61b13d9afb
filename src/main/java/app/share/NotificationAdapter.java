/*
 * Feeds the merged notice list into a RecyclerView with three row kinds. getItemViewType maps
 * UserInfoResponse, NoticeEntry and NoticeSummary items to the follow, single and group types, and
 * onCreateViewHolder builds the matching holder. On each bind the shared action listener is
 * injected before the holder's bind runs, because holders report the bound item to it first.
 * setActivity must be called before follow rows are created, since their holder keeps the activity
 * from construction.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_FOLLOW = 0;
    private final int VIEW_TYPE_SINGLE = 1;
    private final int VIEW_TYPE_GROUP = 2;

    /**
     * The adapter's own list. setItems replaces its contents, so later edits to the caller's list
     * are not seen until the next setItems call.
     */
    private List<NoticeBase> items = new ArrayList<>();
    private RequestManager imageLoader;
    private NoticeActionListener<ListItem> itemListener;
    private Activity activity;
    public NotificationAdapter(RequestManager imageLoader, NoticeActionListener<ListItem> itemListener) {
        this.imageLoader = imageLoader;
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside the three constants leaves this null.
        BaseFooterHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_FOLLOW:
                holder = new FollowNoticeViewHolder(parent, imageLoader, activity);
                break;
            case VIEW_TYPE_SINGLE:
                holder = new NoticeViewHolder(parent, imageLoader);
                break;
            case VIEW_TYPE_GROUP:
                holder = new PostNoticeViewHolder(parent, imageLoader);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips positions beyond the current list.
        if (position >= items.size()) {
            return;
        }

        ListItem item = items.get(position);
        // The listener goes in before bind, which calls onItemBound on it straight away.
        if (holder instanceof BaseFooterHolder) {
            if (holder instanceof FollowNoticeViewHolder) {
                ((FollowNoticeViewHolder) holder).setItemListener(itemListener);
            } else if (holder instanceof NoticeViewHolder) {
                ((NoticeViewHolder) holder).setListener(itemListener);
            } else if (holder instanceof PostNoticeViewHolder) {
                ((PostNoticeViewHolder) holder).setItemListener(itemListener);
            }
            ((BaseFooterHolder) holder).bind(item, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The type depends only on the item's class, checked in this order.
        ListItem item = items.get(position);
        if (item instanceof UserInfoResponse) {
            viewType = VIEW_TYPE_FOLLOW;
        } else if (item instanceof NoticeEntry) {
            viewType = VIEW_TYPE_SINGLE;
        } else if (item instanceof NoticeSummary) {
            viewType = VIEW_TYPE_GROUP;
        } else {
            viewType = super.getItemViewType(position);
        }
        return viewType;
    }

    public void setItems(List<NoticeBase> items) {
        this.items.clear();
        // The incoming list is copied, then notifyDataSetChanged rebinds every visible row; there
        // is no per-item diffing.
        this.items.addAll(new ArrayList<>(items));
        notifyDataSetChanged();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
