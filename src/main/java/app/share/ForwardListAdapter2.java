/*
 * Shows a selectable list of forward targets (users, groups, group members and chat sessions) in
 * which StringHolder entries act as section headers. convert finds the item's position and hands
 * it to the holder's bind, which fills the views according to the model's runtime type and
 * switches the row between header and normal layout. Checked state is kept in MessageStateHelper
 * rather than in the adapter or holder. A row click flips that state, redraws the checkbox and
 * reports the new value to the CheckListener.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;
import com.bumptech.glide.RequestManager;

public class ForwardListAdapter2 extends BaseRecyclerAdapter<BaseModel, ForwardListAdapter2.ForwardViewHolder> {
    private RequestManager imageLoader;

    @Override
    protected ForwardListAdapter2.ForwardViewHolder createViewHolder(View view) {
        return new ForwardViewHolder(view);
    }

    @Override
    protected void convert(ForwardViewHolder holder, BaseModel item) {
        // The position comes from indexOf, a linear search that returns the index of the first
        // element equal to the item.
        holder.bind(getItems().indexOf(item), item);
    }


    /**
     * This must be set before any non-header row is tapped, because onItemClick calls it without a
     * null check.
     */
    private CheckListener listener;

    public void setListener(CheckListener listener) {
        this.listener = listener;
    }

    public ForwardListAdapter2(List<BaseModel> data, RequestManager imageLoader) {
        super(R.layout.forward_item_layout, data);
        this.imageLoader = imageLoader;
    }

    public void setItems(List<? extends BaseModel> list) {
        // A null list is ignored: the current items stay and no redraw happens.
        if (list == null) {
            return;
        }
        // The list goes to addItems and then the whole list is redrawn with notifyDataSetChanged.
        addItems(list);
        notifyDataSetChanged();
    }

    /**
     * Looks up its child views once in the constructor so that each bind can reuse them.
     */
    public class ForwardViewHolder extends BaseViewHolder {
        ImageView iconView;
        TextView descriptionView;
        View checkBox;
        Context context;
        TextView titleView;

        public ForwardViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            iconView = (ImageView) itemView.findViewById(R.id.user_icon);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            checkBox = itemView.findViewById(R.id.checkbox);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }


        /**
         * Every branch calls setHeaderMode first because holders are recycled, and a row that last
         * showed a header would otherwise keep its icon and checkbox hidden.
         */
        public void bind(final int pos, final BaseModel item) {
            if (item instanceof UserProfile) {
                setHeaderMode(false);
                UserProfile user = (UserProfile) item;
                ImageLoadHelper.loadUser(imageLoader, user, iconView);
                descriptionView.setText(DisplayNameHelper.getDisplayName(user));

            } else if (item instanceof GroupInfo) {
                setHeaderMode(false);
                GroupInfo groupInfo = (GroupInfo) item;
                // Clears any drawables set around the description text before showing a group
                // name.
                descriptionView.setCompoundDrawables(null, null, null, null);
                descriptionView.setText(GroupNameFormatter.getGroupName(groupInfo));
                ImageLoadHelper.loadGroup(imageLoader, groupInfo, iconView);
            } else if (item instanceof GroupMember) {
                setHeaderMode(false);
                GroupMember groupMember = (GroupMember) item;
                ImageLoadHelper
                        .loadSingleUser(imageLoader, groupMember, iconView);
                descriptionView.setText(groupMember.getDisplayName());
            } else if (item instanceof Session) {
                setHeaderMode(false);
                Session sessionInfo = (Session) item;
                // session type 0 is a personal chat, 1 a group chat
                if (sessionInfo.sessionType == 0) {
                    // For a personal session the sessionId is used as a user id in the contact
                    // cache. For a group session it is used as a group id. For any other type
                    // neither branch runs, so the views keep whatever the recycled holder last
                    // showed.
                    long ownerId = sessionInfo.sessionId;
                    UserProfile info = ChatContactCache.getInstance().getRecord(ownerId);
                    descriptionView.setText(DisplayNameHelper.getDisplayName(info));
                    ImageLoadHelper.loadUser(imageLoader, info, iconView);
                } else if (sessionInfo.sessionType == 1) {
                    long childId = sessionInfo.sessionId;
                    GroupInfo record = ContactManager2.getInstance().getById(childId);
                    descriptionView.setText(GroupNameFormatter.getGroupName(record));
                    ImageLoadHelper.loadGroup(imageLoader, record, iconView);
                }
            } else if (item instanceof StringHolder) {
                // Header mode leaves only the title visible.
                setHeaderMode(true);
                StringHolder stringHolder = (StringHolder) item;
                titleView.setText(stringHolder.getValue());
            }
            // The checkbox state is read back from MessageStateHelper on every bind, so a recycled
            // holder shows the new item's state and not the old one's. This also runs for headers,
            // whose checkbox is hidden.
            checkBox.setSelected(MessageStateHelper.isChecked(item));
            // The listener is replaced on each bind so that the lambda captures the item currently
            // shown.
            itemView.setOnClickListener(view -> onItemClick(item, view));
        }

        private void onItemClick(BaseModel item, View view) {
            // Header rows cannot be checked, and tapping them does nothing.
            if (item instanceof StringHolder) {
                return;
            }
            // The state is flipped first and then read back, so the checkbox and the listener both
            // see the stored value.
            MessageStateHelper.setChecked(item, !MessageStateHelper.isChecked(item));
            checkBox.setSelected(MessageStateHelper.isChecked(item));
            listener.onChecked(item, MessageStateHelper.isChecked(item));
        }

        /**
         * For example, true hides the icon, description and checkbox and shows the title, while
         * false does the reverse.
         */
        private void setHeaderMode(boolean value) {
            iconView.setVisibility(value ? View.GONE : View.VISIBLE);
            descriptionView.setVisibility(value ? View.GONE : View.VISIBLE);
            checkBox.setVisibility(value ? View.GONE : View.VISIBLE);
            titleView.setVisibility(value ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Receives the tapped item and its checked state after the toggle.
     */
    public interface CheckListener {
        void onChecked(BaseModel search, boolean checked);
    }
}
