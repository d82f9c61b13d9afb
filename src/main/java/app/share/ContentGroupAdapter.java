/*
 * Adapts a list of BaseItem groups to a pinned expandable list. Each group is shown as a row with
 * its title and count, and a collapsed row also shows a thumbnail from its first child. The pinned
 * header is built by the same row code. Positions added by the extra group count have no item and
 * produce invisible rows. Child ids are flat indexes across all groups, the base getChildView only
 * tracks scroll direction and returns no view, and row clicks go to an optional OperationListener.
 */
package app.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.PinnedExpandableListView;

import java.util.List;

public abstract class ContentGroupAdapter extends PinnedExpandableAdapter {

    protected Context mContext;

    protected ContentSource mFolder;

    /**
     * When null, bindItemData takes each item's own media type to pick the default icon.
     */
    private MediaType mItemType = MediaType.FILE;

    /**
     * Updated by getChildView from the change in group position and then in child position.
     */
    protected boolean mScrollingDown = true;

    /**
     * Set by computeItemSize along with the height and copied into each collapsed row's holder.
     */
    protected int mItemWidth = 0;

    protected int mItemHeight = 0;

    protected Drawable mDefaultIcon;

    /**
     * Passed to every UpdateCheck call; false hides all check icons.
     */
    private boolean mCheckable = true;

    /**
     * Positions seen by the previous getChildView call. They start at -1, so a first call at group
     * 0 counts as scrolling down.
     */
    private int mLastGroupPosition = -1;

    private int mLastChildPosition = -1;

    /**
     * Added to getGroupCount. These trailing positions have no item behind them.
     */
    protected int mExtraGroupCount = 0;

    /**
     * Check modes passed to UpdateCheck, where mode 0 hides an unchecked icon. With the defaults,
     * ContentViewHolder rows keep an unchecked icon visible and other holders hide it.
     */
    private int mCheckMode_On = 1;

    private int mCheckMode_Off = 0;

    protected OperationListener mOperationListener;

    private boolean mGroupVisible = true;

    private boolean mLoading = false;

    protected List<BaseItem> mItems;

    /**
     * Image resources handed to each new ContentViewHolder; -1 keeps the shared default check
     * images.
     */
    protected int mCheckOff = -1;

    protected int mCheckOn = -1;

    public void setExtraGroupCount(int count) {
        this.mExtraGroupCount = count;
    }

    public void bindCheckState(ContentItemHolder2 holder, boolean checked) {
        if (holder instanceof ContentViewHolder) {
            holder.UpdateCheck(checked, mCheckable, mCheckMode_On);
        } else {
            holder.UpdateCheck(checked, mCheckable, mCheckMode_Off);
        }
    }

    public boolean getCheckable() {
        return mCheckable;
    }

    public void setCheckable(boolean checkable) {
        this.mCheckable = checkable;
    }

    public boolean getGroupVisible() {
        return this.mGroupVisible;
    }

    public void setGroupVisible(boolean visible) {
        this.mGroupVisible = visible;
    }

    public boolean getLoading() {
        return this.mLoading;
    }

    /**
     * The given list is kept itself, not copied, and replaceItems clears and refills that same
     * list.
     */
    public ContentGroupAdapter(Context context, PinnedExpandableListView listView, MediaType type,
            List<BaseItem> items) {
        this.mContext = context;
        this.listView = listView;
        mItemType = type;
        this.mItems = items;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // A later group means scrolling down and an earlier one means scrolling up. Within the
        // same group the child position decides, and an equal child position counts as up.
        if (groupPosition > mLastGroupPosition) {
            mScrollingDown = true;

        } else if (groupPosition < mLastGroupPosition) {
            mScrollingDown = false;

        } else {
            maybeDownScrool(childPosition);
        }
        mLastGroupPosition = groupPosition;
        mLastChildPosition = childPosition;
        return null;
    }

    private void maybeDownScrool(int childPosition) {
        if (childPosition > mLastChildPosition) {
            mScrollingDown = true;
        } else {
            mScrollingDown = false;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        return obtainItemView(groupPosition, isExpanded, convertView, parent, false);
    }

    public void setFolder(ContentSource folder) {
        this.mFolder = folder;
    }

    public MediaType getItemType() {
        return mItemType;
    }

    public List<BaseItem> getItems() {
        return mItems;
    }

    /**
     * Refills the same list object in place, then refreshes the views.
     */
    public void replaceItems(List<BaseItem> allItems) {
        mItems.clear();
        mItems.addAll(allItems);
        notifyDataSetChanged();
    }

    public void setOperationListener(OperationListener listener) {
        this.mOperationListener = listener;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Sums the child counts of all earlier groups to get a flat index. With groups of 3 and 2
        // children, group 1 child 1 gives 3 + 1 = 4. Extra positions give 0, and a negative group
        // skips the sum and returns childPosition.
        if (groupPosition >= mItems.size()) {
            return 0;
        }
        long pos = 0;
        if (groupPosition >= 0) {
            for (int i = 0; i < groupPosition; i++) {
                BaseItem parent = mItems.get(i);
                pos += parent.getChildCount();
            }
        }
        pos = pos + childPosition;
        return pos;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < mItems.size()) {
            return mItems.get(groupPosition).getChildCount();
        }
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= mItems.size()) {
            return null;
        }
        // An empty group returns null before getChild is asked for any position.
        if (mItems.get(groupPosition).getChildren().isEmpty()) {
            return null;
        }

        return mItems.get(groupPosition).getChild(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < mItems.size()) {
            return mItems.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return mItems.size() + mExtraGroupCount;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // ShareSubGroup items supply their own id, and other items use their name's hash, so two
        // groups with the same name share an id. Extra or invalid positions give 0.
        if (groupPosition >= 0 && groupPosition < mItems.size()) {
            BaseItem item = mItems.get(groupPosition);
            if (item instanceof ShareSubGroup) {
                return ((ShareSubGroup) item).getGroupId();
            }

            return item.getName().hashCode();
        }
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Adds up each group's getTotalCount, which can differ from getChildCount. A null or empty
     * list gives 0.
     */
    public int getTotalChildCount() {
        if (mItems == null || mItems.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (BaseItem item : mItems) {
            count += item.getTotalCount();
        }
        return count;
    }

    @Override
    public View getPinnedGroupView(int groupPosition, View convertView, ViewGroup parent) {
        // Reads the expand state from the list and flags the row as a header so that a reused view
        // can be rebuilt.
        return obtainItemView(groupPosition, getListView().isGroupExpanded(groupPosition), convertView,
                parent, true);
    }

    /**
     * Shows the check as on when the item is selected, and tags the view with the holder so the
     * click listener receives it.
     */
    protected void bindItemViewClick(View itemView, boolean bOpShow, ContentViewHolder holder,
            int position) {
        bindCheckState(holder, bOpShow);
        itemView.setTag(holder);
        itemView.setOnClickListener(itemClickListener);
    }

    protected View obtainItemView(int groupPosition, boolean bExpanded, View itemView,
            ViewGroup parent, boolean isHeader) {
        if (itemView == null) {
            itemView = inflateGroupItemView();
        } else if (isHeader) {
            // a header view is recreated when its image layout does not match the expand state
            ContentViewHolder holder = (ContentViewHolder) itemView.getTag();
            int expectVis = bExpanded ? View.GONE : View.VISIBLE;
            if (holder.imageLayoutView.getVisibility() != expectVis) {
                itemView = inflateGroupItemView();
            }
        }
        ContentViewHolder holder = (ContentViewHolder) itemView.getTag();
        int clickResId = R.drawable.content_base_list_bg;
        // Collapsed real groups show the thumbnail and bottom line and point the holder at the
        // image views. Expanded rows and extra positions clear those references, and expanded rows
        // get a flat colour background.
        if (!bExpanded && groupPosition < mItems.size()) {
            holder.imageLayoutView.setVisibility(View.VISIBLE);
            holder.view = itemView.findViewById(R.id.content_img);
            holder.imageLayout = itemView.findViewById(R.id.content_img_layout);
            itemView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        } else {
            holder.imageLayoutView.setVisibility(View.GONE);
            holder.view = null;
            holder.imageLayout = null;
            itemView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            if (bExpanded) {
                clickResId = R.color.color_f4f4f4;
            }
        }
        ViewUtils.setBackground(itemView, clickResId);
        // An extra position keeps its space but shows nothing, and binding is skipped because
        // there is no item to read.
        if (groupPosition >= mItems.size()) {
            itemView.setVisibility(View.INVISIBLE);
            return itemView;
        }
        itemView.setVisibility(View.VISIBLE);
        bindItemData(groupPosition, bExpanded, holder);
        return itemView;
    }

    protected void bindItemData(int groupPosition, boolean bExpanded, ContentViewHolder holder) {
        BaseItem item = mItems.get(groupPosition);
        holder.setName(item.getName());
        holder.group = item;
        // The count is appended and styled grey at 14dp. For example, title Photos with count 12
        // gives "Photos (12)", and the last five characters " (12)" are styled.
        String typeCount = " (" + item.getDisplayCount() + ")";
        SpannableString ss = new SpannableString(getItemTitle(item) + typeCount);
        ss.setSpan(new ForegroundColorSpan(0xff888888), ss.length() - typeCount.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(14, true), ss.length() - typeCount.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.nameView.setText(ss);
        if (!bExpanded) {
            // A collapsed row records its group's first child as a flat index, together with the
            // computed item size.
            int position = (int) getChildId(groupPosition, 0);
            holder.width = mItemWidth;
            holder.height = mItemHeight;
            holder.position = position;
            // The default icon type comes from the adapter, else from the item. The first child's
            // image is loaded when a child exists, otherwise the default icon is set.
            MediaType type = mItemType;
            if (type == null) {
                type = item.getMediaType();
            }
            int defaultRes = IconMapper.getIconRes(type);
            if (item.getChildCount() > 0) {
                ImageLoadHelper.loadContentItem(holder.getView2().getContext(), item.getChild(0),
                        (ImageView) holder.getView2(), defaultRes);
            } else {
                ((ImageView) holder.getView2()).setImageResource(defaultRes);
            }
        }

        // Selection drives the check icon. The click is bound on the operation view, not on the
        // whole row.
        boolean bOpShow = MessageStateHelper.isSelected(item);
        bindItemViewClick(holder.operationView, bOpShow, holder, groupPosition);

    }

    /**
     * Builds the row and its holder once and caches the subviews in the tag that obtainItemView
     * reads back.
     */
    protected View inflateGroupItemView() {
        View v = View.inflate(mContext, R.layout.content_group_list_item, null);
        ContentViewHolder holder = new ContentViewHolder(mCheckOff, mCheckOn);
        holder.nameView = (TextView) v.findViewById(R.id.content_name);
        holder.operationView = v.findViewById(R.id.operation);
        holder.checkIcon = (ImageView) v.findViewById(R.id.group_item_check);
        holder.imageLayoutView = v.findViewById(R.id.content_img_layout);
        v.setTag(holder);
        return v;
    }

    protected CharSequence getItemTitle(BaseItem item) {
        return item.getTitle();
    }

    protected void computeItemSize() {
        int itemWidth = (int) mContext.getResources().getDimension(R.dimen.common_100);
        // Fits as many whole columns of the base width as the screen allows, then widens each
        // column to fill the screen. With a 1080 px screen and a 300 px base, 1080 / 300 = 3
        // columns and a width of 1080 / 3 = 360. The height equals the width.
        itemWidth = StringUtils.getScreenWidth(mContext) / (StringUtils.getScreenWidth(mContext) / itemWidth);
        int itemHeight = itemWidth * 5 / 5;

        this.mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;
    }

    /**
     * Forwards row clicks; without a listener they are ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOperationListener != null) {
                mOperationListener.onItemClick(v);
            }
        }
    };

    protected View.OnClickListener operationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOperationListener != null) {
                mOperationListener.onOperationClick(v);
            }
        }
    };

    protected View.OnClickListener checkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOperationListener != null) {
                mOperationListener.onCheckClick(v);
            }
        }
    };

    /**
     * Reports the long click as consumed even when no listener is set.
     */
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (mOperationListener != null) {
                mOperationListener.onItemLongClick(v);
            }
            return true;
        }
    };
}
