/*
 * Binds contact rows for a recycler list. The constructor hands contact_user_item_layout to the
 * base adapter, createViewHolder wraps each row view in a ContactViewHolder, and convert casts
 * each item to UserWithStatus before bindContact fills the row. The status field decides the
 * avatar source, the action label and the description, and the status view is registered for child
 * clicks.
 */
package app.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Contact items adapter.
 */
public class ContactAdapter extends BaseRecyclerAdapter {

    /**
     * Image loader handed to ImageLoadHelper whenever a row loads the user's own avatar.
     */
    private ImageRequestManager imageManager;

    /**
     * Holds the four row views, found once when the holder is built, so binding does not search
     * the row again.
     */
    public static class ContactViewHolder extends BaseViewHolder {

        public TextView statusView;
        public TextView nicknameView;
        public TextView descView;
        public ImageView avatarView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.status);
            nicknameView = itemView.findViewById(R.id.nickname);
            descView = itemView.findViewById(R.id.desc);
            avatarView = itemView.findViewById(R.id.avatar);
        }
    }

    @Override
    protected BaseViewHolder createViewHolder(View itemView) {
        // Delegates to the protected newViewHolder, which a subclass can override to return its
        // own ContactViewHolder type.
        return newViewHolder(itemView);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object data) {
        // The holder must be a ContactViewHolder and the data a UserWithStatus; anything else
        // fails the cast with ClassCastException.
        bindContact((ContactViewHolder) holder, (UserWithStatus) data);
    }

    public ContactAdapter(ImageRequestManager imageManager) {
        super(R.layout.contact_user_item_layout);
        this.imageManager = imageManager;
    }

    protected ContactViewHolder newViewHolder(View itemView) {
        return new ContactViewHolder(itemView);
    }

    /**
     * Statuses 2, 3 and 4 load the user's avatar, show the nickname or, when it is empty, the
     * name, and format the display name into the description; they differ only in the label
     * string. Status 1 shows a fixed avatar, the nickname as is and the mobile number. Any other
     * value only makes the status view visible and registers the click, leaving the other views as
     * they were.
     */
    protected void bindContact(ContactViewHolder holder, UserWithStatus entry) {
        // Made visible for every status, including values that no branch handles.
        holder.statusView.setVisibility(View.VISIBLE);
        // the action label depends on the contact's status
        if (entry.status == 4) {
            ImageLoadHelper.loadUser(imageManager, entry, holder.avatarView);
            holder.statusView.setBackgroundResource(R.drawable.address_book_friend_item_view_bg);
            holder.statusView.setText(R.string.common_operate_chat);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.common_base_color_green));
            holder.nicknameView.setText(TextUtils.isEmpty(DisplayNameHelper.getNickname(entry)) ? DisplayNameHelper
                    .getName(entry) : DisplayNameHelper.getNickname(entry));
            holder.descView.setText(context.getString(R.string.add_addr_blizchat, DisplayNameHelper.getDisplayName(entry)));

        } else if (entry.status == 3) {
            ImageLoadHelper.loadUser(imageManager, entry, holder.avatarView);
            holder.statusView.setBackgroundResource(R.drawable.address_book_friend_item_view_bg);
            holder.statusView.setText(R.string.common_operate_chat_caps);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.common_base_color_green));
            holder.nicknameView.setText(TextUtils.isEmpty(DisplayNameHelper.getNickname(entry)) ? DisplayNameHelper
                    .getName(entry) : DisplayNameHelper.getNickname(entry));
            holder.descView.setText(context.getString(R.string.add_addr_blizchat, DisplayNameHelper.getDisplayName(entry)));
        } else if (entry.status == 2) {
            ImageLoadHelper.loadUser(imageManager, entry, holder.avatarView);
            holder.statusView.setBackgroundResource(R.drawable.address_book_friend_item_view_bg);
            holder.statusView.setText(R.string.common_operate_view_caps);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.common_base_color_green));
            holder.nicknameView.setText(TextUtils.isEmpty(DisplayNameHelper.getNickname(entry)) ? DisplayNameHelper
                    .getName(entry) : DisplayNameHelper.getNickname(entry));
            holder.descView.setText(context.getString(R.string.add_addr_blizchat, DisplayNameHelper.getDisplayName(entry)));
        } else if (entry.status == 1) {
            // No image load here, so a recycled row's avatar is replaced by the fixed drawable.
            holder.avatarView.setImageResource(R.drawable.contact_avatar);
            holder.statusView.setBackgroundResource(R.drawable.address_book_friend_item_view_bg);
            holder.statusView.setText(R.string.common_content_invite);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.common_base_color_green));
            holder.nicknameView.setText(DisplayNameHelper.getNickname(entry));
            holder.descView.setText(context.getResources().getString(R.string.contact_address_mobile_phone, entry.getMobile()));
        }
        // Registered on every bind whatever the status, so taps on the label go to the adapter's
        // child-click handling.
        holder.addChildClickListener(R.id.status);
    }
}
