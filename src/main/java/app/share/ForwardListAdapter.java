/*
 * Lists forward targets in a recycler list: users, groups, group members and chat sessions appear
 * as selectable rows with an icon, name and check mark, while StringHolder entries appear as plain
 * section titles. The base adapter calls convert for each row, which routes through bindItem to a
 * ForwardViewHolder, where bindData picks the layout mode and the data source from the model's
 * runtime type. Selection lives in MessageStateHelper keyed by model, so a tap flips it there,
 * refreshes the check mark and reports the new state to the OnCheckedListener given through
 * setListener. updateItems swaps in a whole new data set and redraws every row.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;

public class ForwardListAdapter extends BaseRecyclerAdapter {
    /**
     * Passed to ImageLoadHelper for every avatar load; supplied once through the constructor.
     */
    private ImageRequestManager imageLoader;
    /**
     * Receives each checked-state change made by tapping a row.
     */
    private OnCheckedListener listener;

    @Override
    protected void convert(BaseViewHolder viewHolder, Object model) {
        // The casts rely on rows being built by createViewHolder and on the items being BaseModel
        // instances from the constructor's list or updateItems.
        bindItem((ForwardViewHolder) viewHolder, (BaseModel) model);
    }

    public ForwardListAdapter(List<BaseModel> entryList, ImageRequestManager imageLoader) {
        // Every row inflates the forward item layout, whose view ids the holder looks up.
        super(R.layout.forward_item_layout, entryList);
        this.imageLoader = imageLoader;
    }

    protected ForwardViewHolder createViewHolder(View view) {
        return new ForwardViewHolder(view);
    }

    protected void bindItem(ForwardViewHolder holder, BaseModel model) {
        // The position comes from indexOf, so a model that appears twice gets the index of its
        // first occurrence in both rows.
        holder.bindData(getItems().indexOf(model), model);
    }

    public void setListener(OnCheckedListener listener) {
        this.listener = listener;
    }

    public void updateItems(List<? extends BaseModel> models) {
        // A null list leaves the current rows in place and skips the redraw.
        if (models == null) {
            return;
        }
        setData(models);
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    public interface OnCheckedListener {
        void onChecked(BaseModel model, boolean checked);
    }

    public class ForwardViewHolder extends BaseViewHolder {

        ImageView iconView;
        TextView descriptionView;
        View checkBox;
        Context context;
        TextView titleView;

        public ForwardViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            iconView = (ImageView) itemView.findViewById(R.id.user_icon);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            checkBox = itemView.findViewById(R.id.checkbox);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        public void bindData(int position, BaseModel baseModel) {
            if (baseModel instanceof UserProfile) {
                setTitleMode(false);
                UserProfile userInfo = (UserProfile) baseModel;
                ImageLoadHelper.loadUser(imageLoader, userInfo, iconView);
                descriptionView.setText(DisplayNameHelper.getDisplayName(userInfo));
            } else if (baseModel instanceof GroupInfo) {
                setTitleMode(false);
                GroupInfo groupInfo = (GroupInfo) baseModel;
                // Clears any compound drawable a reused row may still carry on the description.
                descriptionView.setCompoundDrawables(null, null, null, null);
                descriptionView.setText(GroupNameFormatter.getGroupName(groupInfo));
                ImageLoadHelper.loadGroup(imageLoader, groupInfo, iconView);
            } else if (baseModel instanceof GroupMember) {
                setTitleMode(false);
                GroupMember groupMember = ((GroupMember) baseModel);
                ImageLoadHelper.loadSingleUser(imageLoader, groupMember, iconView);
                descriptionView.setText(groupMember.getDisplayName());
            } else if (baseModel instanceof Session) {
                setTitleMode(false);
                Session session = (Session) baseModel;
                // Type 0 sessions refer to a single user and type 1 to a group, with sessionId
                // holding that user or group id looked up in the matching cache; any other type
                // sets neither text nor icon.
                if (session.sessionType == 0) {
                    long userId = session.sessionId;
                    UserProfile userInfo = ChatContactCache.getInstance().getRecord(userId);
                    descriptionView.setText(DisplayNameHelper.getDisplayName(userInfo));
                    ImageLoadHelper.loadUser(imageLoader, userInfo, iconView);
                } else if (session.sessionType == 1) {
                    long groupId = session.sessionId;
                    GroupInfo groupInfo = ContactManager2.getInstance().getById(groupId);
                    descriptionView.setText(GroupNameFormatter.getGroupName(groupInfo));
                    ImageLoadHelper.loadGroup(imageLoader, groupInfo, iconView);
                }
            } else if (baseModel instanceof StringHolder) {
                // Title rows hide icon, description and check mark and show only the title; every
                // other branch switches back to the item layout.
                setTitleMode(true);
                StringHolder model = (StringHolder) baseModel;
                titleView.setText(model.getValue());
            }
            // Selection is read from MessageStateHelper rather than stored in the holder, so it
            // stays correct when rows are reused.
            checkBox.setSelected(MessageStateHelper.isSelected(baseModel));
            // Rebound on every bind so a click acts on the model now shown in this row, not on one
            // bound before reuse.
            itemView.setOnClickListener(view -> onItemClick(baseModel, view));
        }

        private void onItemClick(BaseModel model, View view) {
            // Section titles cannot be selected.
            if (model instanceof StringHolder) {
                return;
            }
            // Toggles the stored state, then reads it back for both the check mark and the
            // listener, so the row, the store and the listener agree.
            MessageStateHelper.setSelected(model, !MessageStateHelper.isSelected(model));
            checkBox.setSelected(MessageStateHelper.isSelected(model));
            listener.onChecked(model, MessageStateHelper.isSelected(model));
        }

        private void setTitleMode(boolean isTitle) {
            // Exactly one layout is visible at a time: the icon, description and check mark, or
            // the title alone.
            iconView.setVisibility(isTitle ? View.GONE : View.VISIBLE);
            descriptionView.setVisibility(isTitle ? View.GONE : View.VISIBLE);
            checkBox.setVisibility(isTitle ? View.GONE : View.VISIBLE);
            titleView.setVisibility(isTitle ? View.VISIBLE : View.GONE);
        }
    }
}
