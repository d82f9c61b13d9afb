/*
 * Shows one UserProfile in a row. bind looks up the row's views and fills in the follow button,
 * display name, avatar and bio. A tap on the row passes the bound profile to the inherited
 * listener. The follow button is found only during bind, so setPortal takes effect only on a
 * holder that has already been bound with a UserProfile.
 */
package app.share;

import android.app.Activity;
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
 * Row for one UserProfile: avatar, display name, bio and follow button.
 */
public class FollowItemViewHolder extends BaseFooterHolder {

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView userDescView;

    private FollowButton followButton;
    private Activity activity;

    public FollowItemViewHolder(ViewGroup parent, Activity activity, RequestManager options) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_item_layout, parent, false), options);

        this.activity = activity;
    }


    private void bindUser(UserProfile userInfo) {

        // The lambda captures this userInfo, so each rebind replaces the click target with the
        // profile now shown in the row.
        itemView.setOnClickListener(v -> onItemClick(userInfo, v));

        followButton = itemView .findViewById(R.id.status);
        followButton.setUser(userInfo);
        followButton.setActivity(activity);
        followButton.setDismissAfterFollowed(false);
        // The surrounding status area takes the visibility the button has after setUser, so when
        // the button is hidden its whole area is hidden too.
        itemView.findViewById(R.id.status_area).setVisibility(followButton.getVisibility());

        nicknameView = itemView .findViewById(R.id.nickname);
        nicknameView.setText(DisplayNameHelper.getName(userInfo));

        avatarView =itemView .findViewById(R.id.avatar);
        ImageLoadHelper.loadUser(getRequestManager(), userInfo, avatarView);

        userDescView = itemView.findViewById(R.id.user_desc);
        userDescView.setText(DisplayNameHelper.getBio(userInfo));
        // The bio line is GONE when the bio is null or empty, so it takes no space in the row.
        userDescView.setVisibility(TextUtils.isEmpty(DisplayNameHelper.getBio(userInfo)) ? View.GONE : View.VISIBLE);
    }



    private void onItemClick(UserProfile userInfo, View v) {


        listener.onItemClick(userInfo);


    }





    @Override
    public void bind(ListItem item, int pos) {

        // An item that is not a UserProfile leaves the row's views and click handler as the
        // previous bind set them.
        if(item instanceof UserProfile){
            bindUser((UserProfile) item);
        }

    }


    public void setPortal(String portal) {

        // followButton stays null until bindUser has run, so a call on a holder that was never
        // bound with a user is ignored.
        if(followButton==null) return;

        followButton.setPortal(portal);
    }


}
