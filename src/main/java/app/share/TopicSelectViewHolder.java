package app.share;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

/**
 * Row in a topic list; a tap forwards the bound item to listener.onItemClick.
 */
public class TopicSelectViewHolder extends BaseFooterHolder {
    private RequestManager requestManager;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView userDescView;
    private ListItem item;

    public TopicSelectViewHolder(ViewGroup parent, RequestManager requestManager) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_select_item_layout, parent, false), requestManager);
        this.requestManager = requestManager;
    }

    /**
     * item must be a Topic or the cast throws. Muted topics show the new-topic label; others
     * show two counts, each followed by its label, as "%s%s, %s%s".
     */
    @Override
    public void bind(ListItem item, int index) {
        Topic topic = (Topic) item;
        // Kept for the click handler.
        this.item = item;
        nicknameView.setText(TextUtils.isEmpty(topic.name) ? "" : topic.name);
        userDescView.setVisibility(topic.hasNewPost ? View.GONE : View.VISIBLE);
        if (topic.muted) {
            userDescView.setText(itemView.getContext().getResources().getString(R.string.content_new_topic));
        } else {
            userDescView.setText(String.format("%s%s, %s%s", String.valueOf(topic.postCount),
                    itemView.getResources().getString(R.string.common_content_posts),
                    String.valueOf(topic.participantCount),
                    itemView.getResources().getString(R.string.common_content_participants)));
        }
    }


    /**
     * bind uses these fields, so they must be set before it runs.
     */
    @Override
    public void initViews(View view) {
        avatarView = view.findViewById(R.id.avatar);
        nicknameView = view.findViewById(R.id.nickname);
        userDescView = view.findViewById(R.id.user_desc);
        view.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View v) {
        listener.onItemClick(item);
    }
}
