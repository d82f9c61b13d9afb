/*
 * Row for one followed topic: binding sets the name, a post and participant count line, and a
 * follow button tied to the topic, and a tap on the row passes the topic to the holder's item
 * listener. Items that are not a Topic are left unbound. setPortal only reaches the button after a
 * bind has created it, so the adapter calls it after bind.
 */
package app.share;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.topicfollowbtn.FollowButton;
import com.bumptech.glide.RequestManager;


public class TopicFollowViewHolder extends BaseFooterHolder {

    private Activity activity;
    private TextView nicknameView;
    private TextView descView;

    private FollowButton followButton;

    private Topic topic;

    public TopicFollowViewHolder(ViewGroup view, Activity activity, RequestManager imageLoader) {
        super(LayoutInflater.from(view.getContext()).inflate(R.layout.topic_follow_item_layout, view, false), imageLoader);
        this.activity = activity;
    }

    private void bindTopic(Topic topic) {
        itemView.setOnClickListener(view -> onTopicClick(topic, view));

        followButton =  (FollowButton) itemView.findViewById(R.id.status);
        // bind sets this.topic before calling here, so it is the same topic as the argument.
        followButton.setTopic(this.topic);
        followButton.setActivity(activity);
        followButton.setDismissAfterFollowed(false);
        // The status area shows or hides with the button, read after setTopic has set the button's
        // state.
        itemView.findViewById(R.id.status_area).setVisibility(followButton.getVisibility());

        nicknameView =  itemView.findViewById(R.id.nickname);
        nicknameView.setText(topic.name);

        descView = itemView.findViewById(R.id.user_desc);
        // With postCount 12 and participantCount 3 this gives "12 <posts>, 3 <participants>".
        descView.setText(String.format("%s%s, %s%s", String.valueOf(topic.postCount) +" ", activity.getResources().getString(R.string.common_content_posts), String.valueOf(topic.participantCount) +" ", activity.getResources().getString(R.string.common_content_participants)));

    }

    private void onTopicClick(Topic topic, View view) {
        listener.onItemClick(topic);
    }

    @Override
    public void bind(ListItem item, int position) {
        if (item instanceof Topic) {
            this.topic = (Topic) item;
            bindTopic(this.topic);
        }
    }

    public void setPortal(String portal) {
        // Before the first bind there is no button yet, and the portal is dropped.
        if (followButton == null) {
            return;
        }
        followButton.setPortal(portal);
    }

}
