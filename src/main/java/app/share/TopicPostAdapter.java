/*
 * Binds topic items into a recycler list row. createHolder inflates the topic layout as a
 * full-width holder, and bindHolder hands each Topic to the holder's bindTopic. The holder looks
 * up its views once in its constructor, then on every bind fills the cover, title, description,
 * follower count, follow button and up to five portrait slots. The first bind of a topic object
 * marks it with a "read" extra and reports it through the listener's onItemRemoved, so later
 * rebinds of that same object report nothing. Tapping the cover passes the topic from the most
 * recent bind to onItemSelected.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.topicfollowbtn.FollowButton;

import java.util.Arrays;
import java.util.List;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class TopicPostAdapter extends ItemBinder<Topic, TopicPostAdapter.TopicViewHolder> {

    public Activity activity;

    public DiscoveryActionListener listener;

    protected RequestManager requestManager;

    public TopicPostAdapter(Activity activity, RequestManager requestManager,
                            DiscoveryActionListener listener) {
        this.activity = activity;
        this.requestManager = requestManager;
        this.listener = listener;
    }

    @Override
    public TopicViewHolder createHolder() {
        // Inflating with a null parent drops the layout params of the XML root, so the next line
        // sets full width and wrapped height as RecyclerView.LayoutParams.
        View root = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TopicViewHolder(root, activity, requestManager, listener);
    }

    @Override
    public void bindHolder(TopicViewHolder viewHolder, Topic item, int position) {
        viewHolder.bindTopic(item, position);
    }

    @Override
    public int getViewType() {
        return 6;
    }

    @Override
    public int getLayoutId() {
        return R.layout.post_holder_topic;
    }

    public class TopicViewHolder extends BaseViewHolder {

        private ImageView coverView;
        private ImageView iconView;
        private TextView titleView;
        private TextView descriptionView;
        private TextView followCountView;
        private FollowButton followButton;

        private ImageView avatarView0;
        private ImageView avatarView1;
        private ImageView avatarView2;
        private ImageView avatarView3;
        private ImageView avatarView4;
        /**
         * Keeps the five slots in order so bindTopic can index them by portrait position.
         */
        private List<ImageView> avatarViews;

        /**
         * Set on every bind and read by the cover click, so a tap always reports the topic
         * currently shown in this row.
         */
        private Topic topic;

        public TopicViewHolder(View itemView, Activity activity, RequestManager requestManager,
                               DiscoveryActionListener listener) {
            super(itemView);
            TopicPostAdapter.this.activity = activity;
            TopicPostAdapter.this.requestManager = requestManager;
            coverView = itemView.findViewById(R.id.cover);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            descriptionView = itemView.findViewById(R.id.description);

            avatarView0 = itemView.findViewById(R.id.avatar0);
            avatarView1 = itemView.findViewById(R.id.avatar1);
            avatarView2 = itemView.findViewById(R.id.avatar2);
            avatarView3 = itemView.findViewById(R.id.avatar3);
            avatarView4 = itemView.findViewById(R.id.avatar4);
            avatarViews = Arrays.asList(avatarView0, avatarView1, avatarView2, avatarView3,
                    avatarView4);

            followCountView = itemView.findViewById(R.id.follow_count);
            followButton = itemView.findViewById(R.id.follow);
            // Portal and dismiss behaviour are fixed once per holder; the topic and activity are
            // set on each bind because the holder is reused for other topics.
            followButton.setPortal("Discovery");
            followButton.setDismissAfterFollowed(true);
            // The lambda captures the listener passed to this constructor, not the adapter field
            // read later in bindTopic.
            coverView.setOnClickListener(button -> onCoverClick(listener, button));
        }

        private void onCoverClick(DiscoveryActionListener listener, View button) {
            listener.onItemSelected(topic);
        }

        public void bindTopic(Topic i, int position) {
            // The "read" extra is a once-only guard: the first bind sets it and reports the item,
            // and rebinding the same object skips the report. A null listener still gets the item
            // marked.
            if (!i.getBooleanExtra("read", false)) {
                i.putBooleanExtra("read", true);
                if (listener != null) {
                    listener.onItemRemoved(i);
                }
            }
            topic = i;
            // The background URL loads into the cover with topic_default_cover as the fallback
            // drawable and no extra transformation.
            ImageLoadHelper.loadUrl(requestManager, i.backgroundUrl, coverView,
                    R.drawable.topic_default_cover, Priority.NORMAL, null);
            // A null or empty name shows as an empty string; an empty description is cleared and
            // its view collapsed.
            titleView.setText(TextUtils.isEmpty(i.name) ? "" : i.name);
            descriptionView.setText(TextUtils.isEmpty(i.description) ? "" : i.description);
            descriptionView.setVisibility(TextUtils.isEmpty(i.description) ? View.GONE : View.VISIBLE);
            // The follower string uses topic.followTime as its format argument; topic was set to i
            // just above, so it is the item being bound.
            followCountView.setText(followCountView.getContext().getResources().getString(R.string.topic_followers, topic.followTime));
            followButton.setTopic(i);
            followButton.setActivity(activity);
            // Slots below the portrait count are shown with an image, and the rest are hidden, so
            // a recycled holder shows no slot left from an earlier topic. For example, 3 portraits
            // load and show slots 0 to 2 and hide slots 3 and 4. A null array hides all five.
            for (int index = 0; index < avatarViews.size() && index < 5; index++) {
                if (i.portraits != null && i.portraits.length > index) {
                    String portrait = i.portraits[index];
                    avatarViews.get(index).setVisibility(View.VISIBLE);
                    ImageLoadHelper.loadUrl(requestManager, portrait, avatarViews.get(index),
                            R.drawable.default_user_icon, Priority.NORMAL, new CircleCrop());
                } else {
                    avatarViews.get(index).setVisibility(View.GONE);
                }
            }
        }
    }

}
