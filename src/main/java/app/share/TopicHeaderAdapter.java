/*
 * Renders a topic header card, view type 8, from the first tag of a TopicGroupItem: the tag's
 * name, a related count and its post and participant counts. Tapping the "more" area reports tab 2
 * to the TabSelectListener given at construction.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class TopicHeaderAdapter extends PostDelegate {
    public Activity activity;
    /**
     * Receives the tab request from the "more" area; the constructor stores whatever is passed in,
     * null included.
     */
    public TabSelectListener callback;
    protected RequestManager imageManager;
    public DiscoveryActionListener itemListener;

    /**
     * Receives a tab index; the only call in this code passes 2.
     */
    public interface TabSelectListener {
        void onSelect(int i);
    }

    public TopicHeaderAdapter(Activity activity2, RequestManager imageLoader, DiscoveryActionListener postItemListener, TabSelectListener tabSelectListener) {
        this.activity = activity2;
        this.imageManager = imageLoader;
        this.itemListener = postItemListener;
        this.callback = tabSelectListener;
    }

    @Override
    public int getViewType() {
        return 8;
    }

    public TopicHeaderHolder newHolder() {
        View inflate = LayoutInflater.from(this.context).inflate(getLayoutId(), null, false);
        inflate.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new TopicHeaderHolder(inflate);
    }

    @Override
    public int getLayoutId() {
        return R.layout.topic_header_layout;
    }

    public void bindHolder(TopicHeaderHolder topicHeaderHolder, TopicGroupItem topicGroupItem, int i) {
        topicHeaderHolder.bind(topicGroupItem);
    }

    public void updateHolder(TopicHeaderHolder topicHeaderHolder, TopicGroupItem topicGroupItem, int i) {
    }

    public class TopicHeaderHolder extends PostViewHolder {
        /**
         * A field initializer that runs after super(view) and before the constructor body, so
         * findView can already use the item view.
         */
        private TextView nicknameText = ((TextView) findView(R.id.nickname));
        private View moreTopicArea;
        private TextView userCountText;
        private TextView userDescText;
        /**
         * bind replaces it only when the item has tags, so a holder rebound to an item without
         * tags keeps the previous topic and shows its data.
         */
        private Topic topic;

        public TopicHeaderHolder(View view) {
            super(view);
            this.userDescText = (TextView) findView(R.id.user_desc);
            this.userCountText = (TextView) findView(R.id.user_count);
            this.moreTopicArea = findView(R.id.more_topic_click_area);
            this.moreTopicArea.setOnClickListener(view1 -> onMoreTopicClick(view1));
        }

        private void onMoreTopicClick(View view) {
            // Always requests tab 2, whatever the header shows.
            TopicHeaderAdapter.this.callback.onSelect(2);
        }

        public void bind(TopicGroupItem topicGroupItem) {
            if (topicGroupItem.getTags() != null && !topicGroupItem.getTags().isEmpty()) {
                this.topic = topicGroupItem.getTags().get(0);
            }
            if (this.topic != null) {
                this.nicknameText.setText(TextUtils.isEmpty(this.topic.name) ? "" : this.topic.name);
                // The count comes from the group's getTimestamp and is followed by the related
                // label; for example, 42 gives "42 <label>".
                this.userCountText.setText(String.format("%s %s", String.valueOf(topicGroupItem.getTimestamp()),
                        TopicHeaderAdapter.this.context.getResources().getString(R.string.content_search_topic_related)));
                // Reads "<postCount> <posts label>, <participantCount> <participants label>".
                this.userDescText.setText(String.format("%s %s, %s %s", String.valueOf(this.topic.postCount),
                        TopicHeaderAdapter.this.context.getResources().getString(R.string.common_content_posts),
                        String.valueOf(this.topic.participantCount),
                        TopicHeaderAdapter.this.context.getResources().getString(R.string.common_content_participants)));
            }
        }
    }

    @Override
    public void bindHolder(BaseViewHolder baseViewHolder, Object obj, int i) {
        // Narrows the generic call; other holder or item types throw ClassCastException.
        bindHolder((TopicHeaderHolder) baseViewHolder, (TopicGroupItem) obj, i);
    }

    @Override
    public void updateHolder(PostViewHolder postActions, Object obj, int i) {
        // Ends in the empty typed updateHolder, so partial updates leave the header unchanged.
        updateHolder((TopicHeaderHolder) postActions, (TopicGroupItem) obj, i);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return newHolder();
    }
}
