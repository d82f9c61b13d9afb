/*
 * Renders one follow-notice row. bind casts the item to UserInfoResponse, shows the unread dot
 * when its read status is 0, loads the avatar and formats the time. It then builds the text from a
 * bold display name followed by the follow string. Row and avatar taps pass the last bound notice
 * to the listener injected through setItemListener. That listener must be set before bind, because
 * bind reports the item to it first.
 */
package app.share;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.userfollowbtn.FollowButton;
import com.bumptech.glide.RequestManager;

public class FollowNoticeViewHolder extends BaseFooterHolder {

    private View readStateView;
    private ImageView avatarView;
    private TextView textView;
    private TextView timeView;
    private FollowButton followButton;
    private RequestManager imageLoader;
    private Activity activity;
    /**
     * Notice from the most recent bind; the click handlers read it, so a tap refers to the row's
     * current data.
     */
    private UserInfoResponse lastNotice;

    private NoticeActionListener<ListItem> itemListener;

    public FollowNoticeViewHolder(ViewGroup parent, RequestManager imageLoader, Activity activity) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_notice_item_layout, parent, false), imageLoader);
        this.imageLoader = imageLoader;
        this.activity = activity;
    }

    @Override
    public void initViews(View itemView) {
        readStateView = itemView.findViewById(R.id.read_state);
        avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        textView = (TextView) itemView.findViewById(R.id.text);
        timeView = (TextView) itemView.findViewById(R.id.time);
        followButton = (FollowButton) itemView.findViewById(R.id.follow_btn);
        // Button settings are fixed once per holder; bind only changes the user and activity it
        // works with.
        followButton.setPortal("Notification");
        followButton.setDismissAfterFollowed(true);
        final FollowNoticeViewHolder tmp = this;
        itemView.setOnClickListener(v -> tmp.onItemClick(v));
        avatarView.setOnClickListener(v -> tmp.onAvatarClick(v));
    }

    private void onItemClick(View v) {
        // A row tap before the first bind is ignored, since no notice is known yet.
        if (lastNotice != null) {
            itemListener.onItemClick(lastNotice);
        }
    }

    private void onAvatarClick(View v) {
        itemListener.onAvatarClick(lastNotice);
    }

    @Override
    public void bind(ListItem item, int position) {
        itemListener.onItemBound(item);
        lastNotice = (UserInfoResponse) item;
        readStateView.setVisibility(lastNotice.getReadStatus() == 0 ? View.VISIBLE : View.GONE);
        ImageLoadHelper.loadUser(imageLoader, lastNotice.userInfo, avatarView);
        timeView.setText(SizeFormatter.formatTime(lastNotice.timestamp, false));
        SpannableStringBuilder titleBuilder = buildTitle(lastNotice);
        titleBuilder.append(activity.getString(R.string.content_notice_follow));
        textView.setText(titleBuilder);

        // A user already held in the contact cache is passed to the button instead of the copy
        // embedded in the notice.
        if (ChatContactCache.getInstance().containsRecord(lastNotice.userInfo.uuid)) {
            followButton.setUser(ChatContactCache.getInstance().getRecord(lastNotice.userInfo.uuid));
        } else {
            followButton.setUser(lastNotice.userInfo);
        }
        followButton.setActivity(activity);
    }

    private SpannableStringBuilder buildTitle(UserInfoResponse notice) {
        String display = DisplayNameHelper.getDisplayName(notice.userInfo);
        // A non-empty name gets a trailing space to separate it from the appended follow text. An
        // empty name yields an empty builder, so the row shows only the follow text, unbolded.
        String title = TextUtils.isEmpty(display) ? "" : display + " ";
        if (TextUtils.isEmpty(title)) {
            return new SpannableStringBuilder("");
        }
        int boldEnd = title.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        // EXCLUSIVE_EXCLUSIVE stops the text appended later in bind from inheriting the bold
        // style; for the name "Ana" the span covers "Ana " from 0 to 4.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public void setItemListener(NoticeActionListener<ListItem> itemListener) {
        this.itemListener = itemListener;
    }
}
