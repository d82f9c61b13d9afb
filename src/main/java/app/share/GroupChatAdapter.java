/*
 * Shows group rows in a recycler list. convert casts each item to GroupInfo, and bindGroupItem
 * looks up the holder's views, fills them from the cached group and sets a row click that passes
 * the bound item to the listener given to the constructor.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;
import com.meldalia.uikit.widget.CustomTextView;

import java.util.List;

public class GroupChatAdapter extends BaseRecyclerAdapter {

    private ItemListener<GroupInfo> clickListener;
    private ImageRequestManager imageManager;

    /**
     * Non-static so that bind can read the adapter's context and imageManager.
     */
    public class GroupViewHolder extends BaseViewHolder {

        private ImageView icon;
        private CustomTextView info;

        public GroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called on every bind, so the views are looked up again each time instead of once per
         * holder.
         */
        public void bindViews() {
            icon = (ImageView) findView(R.id.groups_icon);
            info = (CustomTextView) findView(R.id.info);
        }

        public void bind(GroupInfo group) {
            // The name and icon come from the ContactManager2 copy looked up by groupId, not from
            // the group passed in.
            GroupInfo cachedGroup = ContactManager2.getInstance().getById(group.groupId);
            // Drawables and text color are reset on every bind so a recycled row keeps none of its
            // earlier styling.
            info.setCompoundDrawables(null, null, null, null);
            info.setTextColor(GroupChatAdapter.this.context.getResources().getColor(R.color.common_textcolor_333333));
            info.setText(GroupNameFormatter.getGroupName(cachedGroup));
            ImageLoadHelper.loadGroup(imageManager, cachedGroup, icon);
        }
    }

    @Override
    protected BaseViewHolder createViewHolder(View itemView) {
        return newViewHolder(itemView);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object data) {
        bindGroupItem((GroupViewHolder) holder, (GroupInfo) data);
    }

    public GroupChatAdapter(List<GroupInfo> data, ItemListener<GroupInfo> clickListener, ImageRequestManager imageManager) {
        super(R.layout.group_chat_view, data);
        this.clickListener = clickListener;
        this.imageManager = imageManager;
    }

    protected void bindGroupItem(final GroupViewHolder holder, final GroupInfo item) {
        holder.bindViews();
        holder.bind(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the item passed to bind, not the cached copy.
                clickListener.onItemClick(item);
            }
        });
    }

    protected GroupViewHolder newViewHolder(View itemView) {
        return new GroupViewHolder(itemView);
    }
}
