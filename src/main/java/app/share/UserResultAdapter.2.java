package app.share;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Draws ADDRESS_BOOK_USR rows. Only entries with status 3 or 1 get content.
 */
public class UserResultAdapter extends BaseAdapterItem {

    private ImageLoader2 imageLoader;

    public UserResultAdapter(ImageLoader2 imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemType() {
        return SearchResult2.SearchResultType.ADDRESS_BOOK_USR.getCode();
    }

    @Override
    public void bindHolder(BaseViewHolder viewHolder, Object data, int index) {
        bindViewHolder((UserViewHolder) viewHolder, (SearchResult2) data, index);
    }

    @Override
    public BaseViewHolder createHolder() {
        return createViewHolder();
    }

    public UserViewHolder createViewHolder() {
        View view = View.inflate(context, getLayoutId(), null);
        return new UserViewHolder(view);
    }

    public void bindViewHolder(UserViewHolder holder, final SearchResult2 item, int index) {
        final AddressBookEntry info = item.userInfo;
        // Status 3 gets the real avatar and a chat button.
        if(info.status == 3) {
            ImageLoader.loadAddressBookUser(imageLoader, info, holder.avatarView);
            holder.nicknameView.setText(DisplayNameHelper.getName(info));
            // Uses the nickname if it is non-empty, else the plain name.
            holder.descView.setText(context.getString(R.string.contact_recommend_phone_contact, !TextUtils.isEmpty(DisplayNameHelper.getNickname(info)) ? DisplayNameHelper.getNickname(info) : DisplayNameHelper.getName(info)));
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setBackgroundResource(R.drawable.address_book_friend_item_view_bg);
            holder.statusView.setText(R.string.common_operate_chat_caps);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.common_color_green));
            // The status button is a child click target, so a tap on it is reported apart from a
            // tap on the row.
            holder.addChildClickView(R.id.status);
        } else if (info.status == 1) {
            holder.avatarView.setImageResource(R.drawable.contact_avatar);
            holder.nicknameView.setText(DisplayNameHelper.getDisplayName(info));
            holder.descView.setText(context.getResources().getString(R.string.contact_address_mobile_phone, info.getPhoneNumber()));
            holder.statusView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.contact_user_item_layout;
    }

    public static class UserViewHolder extends BaseViewHolder {
        public ImageView avatarView;
        public TextView nicknameView;
        public TextView descView;
        public TextView statusView;

        public UserViewHolder(View itemView) {
            super(itemView);
            // Fixed row height from common_64.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) itemView.getResources().getDimension(R.dimen.common_64)));
            statusView = itemView.findViewById(R.id.status);
            nicknameView = itemView.findViewById(R.id.nickname);
            descView = itemView.findViewById(R.id.desc);
            avatarView = itemView.findViewById(R.id.avatar);
        }
    }
}
