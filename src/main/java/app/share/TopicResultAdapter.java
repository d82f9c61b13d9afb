/*
 * Adapter showing a list of topics in TopicFollowViewHolder rows, with a footer holder type as
 * well. It keeps its own copy of the list, replaced whole by setTopics. A full bind sets the row's
 * edit mode, item, click listener and portal, and reports each topic to the optional topic
 * listener once, marking it with an isread extra; a bind with payloads only passes the first
 * payload to the holder's update.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;


public class TopicResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type 0 is the topic row and 1 the footer; getItemViewType picks between them.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOT = 1;

    private Activity activity;
    private RequestManager imageLoader;
    private List<Topic> topics = new ArrayList<>();

    private ItemListener itemListener;
    private OnTopicClickListener topicClickListener;

    private String portal;

    public TopicResultAdapter(Activity activity, RequestManager imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_ITEM : viewHolder = new TopicFollowViewHolder(parent, activity, imageLoader); break;
            case VIEW_TYPE_FOOT : viewHolder = new ContactFootViewHolder(parent, imageLoader); break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the list end bind nothing.
        if(position >= topics.size()){
            return;
        }
        ListItem msgItem = topics.get(position);
        if(holder instanceof BaseFooterHolder){
            BaseFooterHolder itemHolder = (BaseFooterHolder) holder;
            itemHolder.setEditMode(true);
            itemHolder.bind(msgItem, position);
            itemHolder.setClickListener(itemListener);
            if (holder instanceof TopicFollowViewHolder) {
                ((TopicFollowViewHolder) holder).setPortal(portal);
                Topic mediaItem = (Topic) msgItem;
                // The isread extra is stored on the item, not the holder, so a topic is reported
                // once however often its row is rebound or recycled.
                if (topicClickListener != null && !msgItem.getBooleanExtra("isread", false)) {
                    topicClickListener.onTopicClick(mediaItem);
                    msgItem.putBooleanExtra("isread", true);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,  List<Object> payloads) {
        // No payloads means a full rebind; otherwise only the first payload is used, as a ListItem
        // holding the new data.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            ListItem msgItem = (ListItem)payloads.get(0);
            if(msgItem == null){
                return;
            }
            if(holder instanceof BaseFooterHolder){
                BaseFooterHolder itemHolder = (BaseFooterHolder) holder;
                itemHolder.update(msgItem);
            }
        }
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public void setTopics(List<Topic> topics) {
        this.topics.clear();
        // Copies the caller's list into the adapter's own, so later changes to the caller's list
        // do not reach the adapter until the next setTopics.
        this.topics.addAll(new ArrayList<Topic>(topics));
        notifyDataSetChanged();
    }

    public List<Topic> getTopics() {
        // Returns the adapter's live list, not a copy.
        return topics;
    }

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        topicClickListener = listener;
    }

    /**
     * UserProfile maps to the item row and LoadingItem to the footer. Anything else falls back to the
     * default type 0, which is also the item row.
     */
    @Override
    public int getItemViewType(int position) {
        ListItem listItem = topics.get(position);
        if(listItem instanceof UserProfile) {
            return VIEW_TYPE_ITEM;
        }
        if(listItem instanceof LoadingItem){
            return VIEW_TYPE_FOOT;
        }

        return super.getItemViewType(position);
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }

    public interface OnTopicClickListener {

        void onTopicClick(Topic topic);

    }

}
