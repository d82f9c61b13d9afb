/*
 * Lists recommended users, each with an avatar, a bold display name, an optional bio, a follower
 * count and a follow button. The base adapter gets the row layout, and the overridden
 * createViewHolder and convert route through the protected createFriendHolder and bindFriend, so a
 * subclass can swap the holder or the binding. The inner holder reads the adapter's RequestManager
 * and Activity.
 */
package app.share;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.userfollowbtn.FollowButton;
import com.bumptech.glide.RequestManager;

public class RecommendFriendAdapter extends BaseRecyclerAdapter {
    private RequestManager requestManager;
    private Activity activity;

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return createFriendHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // The casts assume every item is a UserProfile and every holder comes from
        // createFriendHolder; anything else throws ClassCastException.
        bindFriend((RecommendFriendHolder) holder, (UserProfile) item);
    }

    public RecommendFriendAdapter(RequestManager requestManager, Activity activity) {
        super(R.layout.recommend_friend_item_layout);
        this.requestManager = requestManager;
        this.activity = activity;
    }

    protected void bindFriend(RecommendFriendHolder holder, UserProfile item) {
        holder.bindUser(item);
    }

    protected RecommendFriendHolder createFriendHolder(View view) {
        return new RecommendFriendHolder(view);
    }

    /**
     * It is an inner class so that bindUser can reach requestManager and activity.
     */
    class RecommendFriendHolder extends BaseViewHolder {
        private ImageView avatar;
        private TextView nickname;
        private TextView description;
        private TextView fansCount;
        private FollowButton followButton;

        public RecommendFriendHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) findViewById(R.id.avatar);
            nickname = (TextView) findViewById(R.id.nickname);
            description = (TextView) findViewById(R.id.user_desc);
            fansCount = (TextView) findViewById(R.id.user_fans_count);
            followButton = (FollowButton) findViewById(R.id.status);
        }

        public void bindUser(UserProfile userInfo) {
            ImageLoadHelper.loadUser(requestManager, userInfo, avatar);
            String displayName = DisplayNameHelper.getDisplayName(userInfo);
            nickname.setText(buildBoldName(displayName));
            // A null or empty bio removes the line with GONE, and VISIBLE restores it when a
            // reused holder gets a user who has one.
            if (TextUtils.isEmpty(DisplayNameHelper.getBio(userInfo))) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(DisplayNameHelper.getBio(userInfo));
            }
            // The count comes before the label, for example 120 followed by the followers string.
            fansCount.setText(String.format("%s %s", userInfo.followedRecord, itemView.getResources().getString(R.string.common_content_followers)));
            // Every setter runs on each bind because holders are reused for other users; the
            // button stays after following and reports the "Morefriends" portal.
            followButton.setUser(userInfo);
            followButton.setActivity(activity);
            followButton.setDismissAfterFollowed(false);
            followButton.setPortal("Morefriends");
        }

        private SpannableStringBuilder buildBoldName(String name) {
            // A null or empty name yields an empty builder with no span.
            if (TextUtils.isEmpty(name)) {
                return new SpannableStringBuilder("");
            }
            int len = name.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end out of the bold style.
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
    }
}
