/*
 * Binds one user header row for a UserGroupItem inside the post adapter framework. createHolder
 * inflates the layout and builds a UserHeaderHolder, and bindHolder passes the section and the
 * stored activity to the holder's bindData. bindData takes the first user of the section and fills
 * avatar, name with id, bio, counts and follow button. In simple mode the search icon, user count,
 * bottom line, more area and arrow are hidden. Taps on the more area are forwarded to the listener
 * given to the constructor.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.userfollowbtn.FollowButton;
import com.bumptech.glide.RequestManager;

/**
 * Shows the first user of a UserGroupItem as a header row, with follow button, counts and a "more"
 * area that reports action 3.
 */
public class UserHeaderAdapter extends AbstractPostAdapter<UserGroupItem, UserHeaderAdapter.UserHeaderHolder> {

    /**
     * Callback for row actions; this adapter only ever sends action 3.
     */
    public interface OnActionListener {
        void onAction(int actionId);
    }

    public Activity activity;
    protected RequestManager dataSource;
    public DiscoveryActionListener loader;
    public OnActionListener moreClickListener ;

    /**
     * The requestFocusListener argument is stored as moreClickListener, which receives the
     * more-area taps.
     */
    public UserHeaderAdapter(Activity activity, RequestManager requestManager, DiscoveryActionListener loader, OnActionListener requestFocusListener) {
        this.activity = activity;
        this.dataSource = requestManager;
        this.loader = loader;
        this.moreClickListener = requestFocusListener;
    }

    @Override
    public void bindHolder(final UserHeaderHolder holder, final UserGroupItem section, int position) {
        holder.bindData(section, activity);
    }

    @Override
    public UserHeaderHolder createHolder() {
        // Inflating with a null parent drops the root's layout attributes, so full width and
        // wrapped height are set by hand.
        final View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new UserHeaderHolder(view);
    }

    @Override
    public int getViewType() {
        // Returns the fixed view type 7 for rows built by this adapter.
        return 7;
    }

    /**
     * Left empty; binding happens through bindHolder, which hands the section to the holder.
     */
    @Override
    public void bind(UserHeaderHolder holder, UserGroupItem section, int position) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.user_header_layout;
    }

    public class UserHeaderHolder extends PostViewHolder {

        private ImageView avatarView;
        private TextView nicknameView;
        private FollowButton followButton;
        private TextView fansCountView;
        private TextView descView;
        private TextView userCountView;
        private View bottomLine;
        private View searchIcon;
        private View arrowView;
        private View moreClickArea;
        private UserProfile currentUser;
        public UserHeaderHolder(View view) {
            super(view);
            avatarView = (ImageView) findView(R.id.avatar);
            nicknameView = (TextView) findView(R.id.nickname);
            descView = (TextView) findView(R.id.user_desc);
            fansCountView = (TextView) findView(R.id.user_fans_count);
            userCountView = (TextView) findView(R.id.user_count);
            followButton = (FollowButton) findView(R.id.status);
            // itemView is reassigned to the content view inside the inflated layout.
            itemView = findView(R.id.content);
            moreClickArea = findView(R.id.more_user_click_area);
            bottomLine = findView(R.id.bottom_line);
            searchIcon = findView(R.id.search_icon);
            arrowView = findView(R.id.arrow);
            moreClickArea.setOnClickListener(this::onMoreClick);
        }

        private void onMoreClick(View view) {
            // Calls the listener without a null check, so the adapter must be built with a
            // non-null listener before a tap.
            moreClickListener.onAction(3);
        }

        public void bindData(UserGroupItem section, Activity activity) {
            // Only the first user of the list is shown; an empty or null list leaves currentUser
            // unchanged.
            if(section.getUsers() != null && !section.getUsers().isEmpty()){
                currentUser = section.getUsers().get(0);
            }
            // Binding stops if no user has ever been set for this holder, leaving the views as
            // inflated.
            if (null == currentUser) {
                return;
            }
            ImageLoadHelper.loadUser(ImageCacheUtil.getRequestManager(context), currentUser,avatarView);
            SpannableStringBuilder span1 = HighlightHelper.toSpannable(DisplayNameHelper.getDisplayName(currentUser));
            // The name is followed by a space and the user's rstId in parentheses, coloured with
            // color_3f3f3f.
            SpannableStringBuilder span2 = HighlightHelper.colorSpan(context, "(" + currentUser.rstId + ")", R.color.color_3f3f3f);
            nicknameView.setText(span1.append(" ").append(span2));
            String desc = DisplayNameHelper.getBio(currentUser);
            // An empty bio hides the description line so it takes no space.
            if(TextUtils.isEmpty(desc)){
                descView.setVisibility(View.GONE);
            }else{
                descView.setVisibility(View.VISIBLE);
                descView.setText(desc);
            }
            // The count line shows the section's getTimestamp value followed by the
            // related-content string.
            userCountView.setText(String.format("%s %s", String.valueOf(section.getTimestamp()), context.getResources().getString(R.string.content_search_user_related)));
            fansCountView.setText(String.format("%s %s",
                    String.valueOf(currentUser.followedRecord),
                    context.getResources().getString(R.string.common_content_followers)));
            followButton.setUser(currentUser);
            followButton.setActivity(activity);
            // Keeps the follow button on screen after a follow succeeds.
            followButton.setDismissAfterFollowed(false);
            searchIcon.setVisibility(DeviceUtils.isSimpleMode() ? View.GONE : View.VISIBLE);
            userCountView.setVisibility(DeviceUtils.isSimpleMode() ? View.GONE : View.VISIBLE);
            bottomLine.setVisibility(DeviceUtils.isSimpleMode() ? View.GONE : View.VISIBLE);
            moreClickArea.setVisibility(DeviceUtils.isSimpleMode() ? View.GONE : View.VISIBLE);
            arrowView.setVisibility(DeviceUtils.isSimpleMode() ? View.GONE : View.VISIBLE);
        }
    }

}
