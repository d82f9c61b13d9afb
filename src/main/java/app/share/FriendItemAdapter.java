/*
 * Item binder for friend rows: createHolder inflates the row detached from any parent and sizes it
 * itself, and bindHolder fills the avatar and display name for the given user. The status view is
 * set once per holder to a green chat label and registered through addChildClickListener, so
 * binding never touches it.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

/**
 * Binds UserProfile rows into contact_item_view, each with a fixed chat button.
 */
public class FriendItemAdapter extends ItemBinder {

    /**
     * Comes from the constructor and is used for every avatar load.
     */
    private RequestManager imageLoader;


    @Override
    public void bindHolder(BaseViewHolder viewHolder, Object data, int position) {
        // Data must be a UserProfile, or the cast throws ClassCastException.
        bindFriend((FriendViewHolder)viewHolder, (UserProfile) data, position);
    }

    @Override
    public BaseViewHolder createHolder() {
        return createFriendHolder();
    }

    public FriendItemAdapter(RequestManager loader) {
        imageLoader = loader;
    }

    public void bindFriend(FriendViewHolder holder, UserProfile userInfo, int position) {
        holder.bindData(userInfo);
    }

    public FriendViewHolder createFriendHolder() {
        // Inflating with a null root drops the root's layout params, which is why the holder sets
        // width and height itself.
        return new FriendViewHolder(View.inflate(context, getLayoutId(), null));
    }


    public class FriendViewHolder extends BaseViewHolder {
        ImageView avatarView;
        TextView nameView, statusView;
        Context context;

        public FriendViewHolder(View view) {
            super(view);
            context = itemView.getContext();
            // Full width, with the height taken from the common_64 dimension in pixels and
            // truncated to an int.
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ((int) context.getResources().getDimension(R.dimen.common_64))));
            avatarView = (ImageView) itemView.findViewById(R.id.thumb);
            nameView = (TextView) itemView.findViewById(R.id.name);
            statusView = (TextView) itemView.findViewById(R.id.status);
            statusView.setVisibility(View.VISIBLE);
            statusView.setBackgroundResource(R.drawable.address_book_friend_item_view_bg);
            statusView.setText(R.string.common_operate_chat_caps);
            statusView.setTextColor(context.getResources().getColor(R.color.common_base_color_green));
            addChildClickListener(R.id.status);
        }

        public void bindData(UserProfile userInfo) {
            ImageLoadHelper.loadUser(imageLoader, userInfo, avatarView);
            nameView.setText(DisplayNameHelper.getDisplayName(userInfo));
        }
    }

    @Override
    public int getViewType() {
        // Type 0 matches FriendListAdapter.getViewType, which returns 0 for every user.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.contact_item_view;
    }

}
