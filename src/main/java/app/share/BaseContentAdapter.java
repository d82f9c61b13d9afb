/*
 * Adapts a list of BaseItem groups to a PinnedExpandableListView. Each group row shows its title
 * and a gray, smaller count suffix, plus a thumbnail of its first item when the group is
 * collapsed; indent adds blank placeholder rows after the real groups. getGroupView and
 * getPinnedGroupView both go through obtainGroupView, which reuses a row or inflates one with
 * createGroupView, then calls bindGroup and bindOperation. getChildView builds no view and returns
 * null; it only tracks whether binding moves forward through the list. Clicks on bound views go to
 * the ContentClickListener given to setClickListener, and initColumnSize must run before binding
 * or thumbnail sizes stay 0.
 */
package app.share;

import android.content.Context;
import android.graphics.Color;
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

public abstract class BaseContentAdapter extends PinnedExpandableAdapter {
    protected Context context;
    protected List<BaseItem> groups;
    protected Drawable placeholderDrawable;
    protected ContentSource contentSource;
    /**
     * Replaced by the constructor argument; bindGroup falls back to each group's own type only
     * when this is null.
     */
    private MediaType contentType = MediaType.FILE;
    /**
     * True when the child just bound comes after the previously bound child in list order, so it
     * tells a subclass which way the list is moving.
     */
    protected boolean isNewGroup = true;
    /**
     * columnWidth and itemSize stay 0 until initColumnSize runs.
     */
    protected int columnWidth = 0;
    protected int itemSize = 0;
    private boolean showCheck = true;
    /**
     * Both start at -1, so the first child ever bound counts as a new position.
     */
    private int lastGroupPos = -1;
    private int lastChildPos = -1;
    /**
     * Number of extra group rows reported beyond groups.size(); obtainGroupView draws them
     * invisible.
     */
    protected int indent = 0;
    /**
     * The group and item check modes are passed unchanged to UpdateCheck, chosen by holder type in
     * updateCheckState.
     */
    private int groupCheckMode = 1;

    private int itemCheckMode = 0;
    private boolean selectable = true;
    private boolean selectAll = false;

    /**
     * The list is kept by reference: setGroups refills this same list, so callers holding
     * getGroups() see every update.
     */
    public BaseContentAdapter(Context context, PinnedExpandableListView listView, MediaType contentType, List<BaseItem> groups) {
        this.context = context;
        this.listView = listView;
        this.contentType = contentType;
        this.groups = groups;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void updateCheckState(BaseContentHolder holder, boolean checked) {
        if (holder instanceof GroupContentHolder) {
            holder.UpdateCheck(checked, this.showCheck, this.groupCheckMode);
        } else {
            holder.UpdateCheck(checked, this.showCheck, this.itemCheckMode);
        }

    }

    public boolean isShowCheck() {
        return this.showCheck;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectAll() {
        return this.selectAll;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Ids come from positions in getChildId and getGroupId, so they shift whenever the groups
     * change.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    // Records whether this child comes after the previously bound one.
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Compares group position first, then child position. Previous (2,5) then (2,6) gives
        // true; (2,5) then (1,9) gives false; binding (2,5) again gives false.
        if (groupPosition > lastGroupPos) {
            isNewGroup = true;
        } else if (groupPosition < lastGroupPos) {
            isNewGroup = false;
        } else if (childPosition > lastChildPos) {
            isNewGroup = true;
        } else {
            isNewGroup = false;
        }
        lastGroupPos = groupPosition;
        lastChildPos = childPosition;
        return null;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return this.obtainGroupView(groupPosition, isExpanded, convertView, parent, false);
    }

    public void setContentSource(ContentSource contentSource) {
        this.contentSource = contentSource;
    }

    public MediaType getContentType() {
        return this.contentType;
    }

    public List<BaseItem> getGroups() {
        return this.groups;
    }

    /**
     * Clears and refills the existing list instead of replacing it, then notifies the list view to
     * rebind.
     */
    public void setGroups(List<BaseItem> args) {
        this.groups.clear();
        this.groups.addAll(args);
        this.notifyDataSetChanged();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Flat index of the child across all groups: the item counts of earlier groups plus
        // childPosition. With groups of 3 and 4 items, (2,1) gives 3+4+1 = 8. Indent rows and
        // positions past the end give 0.
        if (groupPosition >= this.groups.size()) {
            return 0L;
        } else {
            long id = 0L;

            for (int index = 0; index < groupPosition; ++index) {
                id += this.groups.get(index).getItemCount();
            }

            return id + childPosition;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupPosition >= 0 && groupPosition < this.groups.size() ? this.groups.get(groupPosition).getItemCount() : 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition >= 0 && groupPosition < this.groups.size()) {
            // An empty group returns null without calling getItem.
            return this.groups.get(groupPosition).getItems().isEmpty() ? null : this.groups.get(groupPosition).getItem(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition >= 0 && groupPosition < this.groups.size() ? this.groups.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        // With 5 groups and indent 2 the list sees 7 group rows, and the last two are drawn
        // invisible.
        return this.groups.size() + this.indent;
    }

    @Override
    public long getGroupId(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < this.groups.size()) {
            BaseItem group = this.groups.get(groupPosition);
            // Sub-groups carry their own id; other groups use the hash of their id, so two
            // different ids can map to the same value.
            return group instanceof ShareSubGroup ? ((ShareSubGroup) group).getGroupId() : group.getId().hashCode();
        } else {
            return 0L;
        }
    }

    /**
     * Sums getTotalItemCount, which can differ from getItemCount, the count used for child rows.
     */
    public int getTotalCount() {
        if (this.groups != null && !this.groups.isEmpty()) {
            int total = 0;

            for (BaseItem group : this.groups) {
                total += group.getTotalItemCount();
            }

            return total;
        } else {
            return 0;
        }
    }

    @Override
    public View getPinnedGroupView(int groupPosition, View convertView, ViewGroup parent) {
        // Asks the list for the real expanded state, because the pinned header is drawn apart from
        // normal group binding.
        return this.obtainGroupView(groupPosition, this.getListView().isGroupExpanded(groupPosition), convertView, parent, true);
    }

    /**
     * The holder is stored as the tag so the ContentClickListener receiving the view can reach the
     * group and its holder.
     */
    protected void bindOperation(View operationView, boolean checked, GroupContentHolder holder,
                                 int groupPosition) {
        updateCheckState(holder, checked);
        operationView.setTag(holder);
        operationView.setOnClickListener(this.itemClickListener);
    }

    protected View obtainGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent,
                                   boolean pinned) {
        if (convertView == null) {
            convertView = this.createGroupView();
        } else if (pinned) {
            GroupContentHolder oldHolder = (GroupContentHolder) convertView.getTag();
            int expectedVisibility = isExpanded ? View.GONE : View.VISIBLE;
            if (oldHolder.contentImageLayout.getVisibility() != expectedVisibility) {
                convertView = this.createGroupView();
            }
        }

        GroupContentHolder holder = (GroupContentHolder) convertView.getTag();
        int backgroundRes;
        // Only collapsed real groups show the thumbnail area and bottom line. Expanded groups and
        // indent rows hide them, and holder.view and imageContainer are set to null for those
        // rows.
        if (!isExpanded && groupPosition < this.groups.size()) {
            holder.contentImageLayout.setVisibility(View.VISIBLE);
            holder.view = convertView.findViewById(R.id.content_img);
            holder.imageContainer = convertView.findViewById(R.id.content_img_layout);
            convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
            backgroundRes = R.drawable.content_base_list_bg;
        } else {
            holder.contentImageLayout.setVisibility(View.GONE);
            holder.view = null;
            holder.imageContainer = null;
            convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            backgroundRes = isExpanded ? R.color.common_group_item_color : R.drawable.content_music_list_bg;
        }

        ViewUtils.setBackground(convertView, backgroundRes);
        // Indent rows keep their space but show nothing, and they return before bindGroup, whose
        // groups.get would fail for them.
        if (groupPosition >= this.groups.size()) {
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        } else {
            convertView.setVisibility(View.VISIBLE);
            this.bindGroup(groupPosition, isExpanded, holder);
            return convertView;
        }
    }

    protected void bindGroup(int groupPosition, boolean isExpanded, GroupContentHolder holder) {
        BaseItem group = this.groups.get(groupPosition);
        holder.setName(group.getId());
        holder.group = group;
        // The spans cover the last countText.length() characters. A title "Photos" with count 12
        // becomes "Photos (12)", and characters 6 to 11 turn gray at 14dip.
        String countText = " ("
                + group.getDisplayCount()
                + ")";
        SpannableString title = new SpannableString(this.getGroupTitle(group) + countText);
        title.setSpan(
                new ForegroundColorSpan(Color.GRAY), title.length() - countText.length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(
                new AbsoluteSizeSpan(14, true), title.length() - countText.length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.nameView.setText(title);
        if (!isExpanded) {
            // The flat index of the group's first child, the same numbering getChildId gives.
            int position = (int) this.getChildId(groupPosition, 0);
            holder.width = this.columnWidth;
            holder.height = this.itemSize;
            holder.position = position;
            // The adapter's content type wins; the group's own type is used only when the
            // adapter's is null.
            int iconRes = IconMapper.getIconRes(this.contentType != null ? contentType : group.getContentType());
            // Loads the first item's image with iconRes as a fallback; a group with no items shows
            // the icon alone.
            if (group.getItemCount() > 0) {
                ImageLoadHelper.loadContentItem(holder.getView2().getContext(), group.getItem(0), (ImageView) holder.getView2(), iconRes);
            } else {
                ((ImageView) holder.getView2()).setImageResource(iconRes);
            }
        }

        this.bindOperation(holder.operationView, MessageStateHelper.isSelected(group), holder, groupPosition);
    }

    protected View createGroupView() {
        View view = View.inflate(this.context, R.layout.content_group_list_item, null);
        // width and height are -1 unless a subclass changes them before rows are inflated.
        GroupContentHolder holder = new GroupContentHolder(this.width, this.height);
        holder.nameView = (TextView) view.findViewById(R.id.content_name);
        holder.operationView = view.findViewById(R.id.operation);
        holder.checkIcon = (ImageView) view.findViewById(R.id.group_item_check);
        holder.contentImageLayout = view.findViewById(R.id.content_img_layout);
        view.setTag(holder);
        return view;
    }

    protected CharSequence getGroupTitle(BaseItem group) {
        return group.getName();
    }

    /**
     * Rounds the column width so whole columns fill the screen. With screen 1080 and dimension
     * 200, 1080/200 = 5 columns and 1080/5 = 216. itemSize equals columnWidth. A dimension wider
     * than the screen gives 0 columns, and the division throws ArithmeticException.
     */
    protected void initColumnSize() {
        columnWidth = (int) context.getResources().getDimension(R.dimen.photo_grid_column_width);
        columnWidth = StringUtils.getScreenWidth(context)
                / (StringUtils.getScreenWidth(context) / columnWidth);
        itemSize = columnWidth * 5 / 5;
    }

    /**
     * Attached to operation views by bindOperation. When no listener is set, the click is ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ContentClickListener listener = BaseContentAdapter.this.clickListener;
            if (listener != null) {
                listener.onItemClick(view);
            }

        }
    };
    /**
     * Forwards to onOperationClick only when a listener is set.
     */
    protected View.OnClickListener operationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ContentClickListener listener = BaseContentAdapter.this.clickListener;
            if (listener != null) {
                listener.onOperationClick(view);
            }

        }
    };
    protected ContentClickListener clickListener;
    protected int width = -1;
    protected int height = -1;
    /**
     * Forwards to onImageClick only when a listener is set.
     */
    protected View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ContentClickListener listener = BaseContentAdapter.this.clickListener;
            if (listener != null) {
                listener.onImageClick(view);
            }

        }
    };
    /**
     * Always returns true, so the long press counts as handled even with no listener set, and no
     * ordinary click follows it.
     */
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            ContentClickListener listener = BaseContentAdapter.this.clickListener;
            if (listener != null) {
                listener.onItemLongClick(view);
            }

            return true;
        }
    };

    public void setClickListener(ContentClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
