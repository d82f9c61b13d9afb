/*
 * Header row for a topic page. The constructor inflates its layout and sets up the follow button
 * with the hosting activity. setTopicName shows only a title while the topic loads, and bindTopic
 * later fills in the title, the counts line, the description and the follow state from a Topic.
 */
package app.share;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.topicfollowbtn.FollowButton;
import com.bumptech.glide.RequestManager;

public class TopicHeaderView extends ConstraintLayout {
    private ImageView coverView;
    private ImageView iconView;
    private TextView titleView;
    private TextView postCountView;
    private TextView descriptionView;
    private FollowButton followButton;
    private RequestManager requestManager;
    private Topic topic;

    public TopicHeaderView(Activity activity, RequestManager requestManager, DiscoveryActionListener listener) {
        super(activity);
        this.requestManager = requestManager;
        LayoutInflater.from(activity).inflate(R.layout.topic_detail_header, this);
        coverView = (ImageView) findViewById(R.id.cover);
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        postCountView = (TextView) findViewById(R.id.post_count);
        descriptionView = (TextView) findViewById(R.id.description);
        followButton = findViewById(R.id.follow);
        followButton.setPortal("TopicDetail");
        followButton.setActivity(activity);
        followButton.setDismissAfterFollowed(true);
    }

    public void bindTopic(Topic topic) {
        this.topic = topic;
        titleView.setText(TextUtils.isEmpty(this.topic.name) ? "" : this.topic.name);
        String text = "";
        // The counts line joins its two parts with " · " only when both appear; with one part
        // there is no separator, and with neither the line is empty.
        if (this.topic.postCount > 0) {
            text = getResources().getString(R.string.topic_detail_posts, topic.postCount);
        }

        if (this.topic.participantCount > 0) {
            // This part is added only when participantCount is positive.
            text += (text.isEmpty() ? "" : " · ") + getResources().getString(R.string.topic_followers, topic.followTime);
        }

        postCountView.setText(text);
        descriptionView.setText(TextUtils.isEmpty(this.topic.description) ? "" : this.topic.description);
        // The description view is hidden when the description is null or empty, so it takes no
        // space.
        descriptionView.setVisibility(TextUtils.isEmpty(this.topic.description) ? GONE : VISIBLE);

        followButton.setTopic(this.topic);
    }

    public void setTopicName(String keyword) {
        titleView.setText(TextUtils.isEmpty(keyword) ? "" : keyword);
    }
}
