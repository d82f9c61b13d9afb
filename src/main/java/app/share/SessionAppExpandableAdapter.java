/*
 * Shows app items as an expandable list. Each group has a header with its name and total count,
 * and its children are rows of a fixed number of grid cells. A group's row count is its item count
 * divided by the column count, rounded up. Each cell maps back to its item as row times columns
 * plus column. Cell holders are cached as view tags and rebuilt only when a recycled row has a
 * different cell count. Cell clicks go to the listener set through setItemClickListener, and the
 * check mark follows MessageStateHelper.isSelected.
 */
package app.share;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.PinnedExpandableListView;

import java.util.List;

public class SessionAppExpandableAdapter extends BaseContentAdapter {

    /**
     * Receives the holder of the clicked grid cell, with its item, group and flat position already
     * filled in.
     */
    public interface GridItemClickListener{
        void onGridItemClick(ContentItemHolder holder);
    }

    /**
     * Computed once when the adapter is built, after the superclass constructor has run. Later
     * layout changes do not update it.
     */
    private int columnCount = computeColumnCount();

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns only the first item of the given row, not the whole row.
        return getGridItem(groupPosition, childPosition);
    }
    private GridItemClickListener itemClickListener2;
    public void setItemClickListener(GridItemClickListener itemClickListener) {
        this.itemClickListener2 = itemClickListener;
    }
    public SessionAppExpandableAdapter(Context context, List<BaseItem> groups, PinnedExpandableListView expandableListView) {
        super(context, expandableListView, MediaType.APP, groups);
    }

    /**
     * Phones always get 4 columns. Otherwise the screen width is split into cells at least 150 dp
     * wide: density 2 and a 1600 px screen give 300 px cells, and 1600 / 300 = 5 columns. A zero
     * minimum width falls back to 4 to avoid dividing by zero.
     */
    private int computeColumnCount() {
        if (StringUtils.getDeviceType(context) == StringUtils.DeviceType.DEVICE_PHONE) {
            return 4;
        }
        int itemMinWidth = (int) (150F * StringUtils.getDensity(context));
        return itemMinWidth > 0 ? StringUtils.getScreenWidth(context) / itemMinWidth : 4;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // One holder per column. The filled array is stored as the row's tag.
        ContentItemHolder[] columnHolders = new ContentItemHolder[columnCount];

        View rowView = convertView;
        if (rowView == null) {
            rowView = new LinearLayout(context);
            ((LinearLayout) rowView).setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams cartParam = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            for (int i = 0; i < columnCount; i++) {
                View columnView = View.inflate(context, R.layout.share_session_request_view_child,
                        null);
                ((LinearLayout) rowView).addView(columnView, cartParam);

                columnHolders[i] = new ContentItemHolder();
                columnHolders[i].view = columnView.findViewById(R.id.grid_item_img);
                ImageView button = (ImageView) columnView.findViewById(R.id.grid_item_check);
                columnHolders[i].checkIcon = button;
                columnHolders[i].titleView = (TextView) columnView.findViewById(R.id.grid_apps_name);
                columnHolders[i].subtitleView = (TextView) columnView.findViewById(R.id.grid_apps_size);

                columnView.setTag(columnHolders[i]);
            }
        } else {
            // A recycled row with a different cell count is emptied and rebuilt, here from
            // content_app_expand_grid_item instead of the layout used for new rows.
            if (((LinearLayout) rowView).getChildCount() != columnCount) {
                ((LinearLayout) rowView).removeAllViews();
                LinearLayout.LayoutParams cartParam = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                for (int i = 0; i < columnCount; i++) {
                    View columnView = View.inflate(context,
                            R.layout.content_app_expand_grid_item, null);
                    ((LinearLayout) rowView).addView(columnView, cartParam);
                    columnHolders[i] = new ContentItemHolder();
                    columnHolders[i].view = columnView.findViewById(R.id.grid_item_img);
                    ImageView button = (ImageView) columnView.findViewById(R.id.grid_item_check);
                    columnHolders[i].checkIcon = button;
                    columnHolders[i].titleView = (TextView) columnView.findViewById(R.id.grid_apps_name);
                    columnHolders[i].subtitleView = (TextView) columnView.findViewById(R.id.grid_apps_size);

                    columnView.setTag(columnHolders[i]);
                }
            } else {
                // With the same cell count, the holders stored on each cell's tag are reused.
                for (int i = 0; i < columnCount; i++) {
                    columnHolders[i] = (ContentItemHolder) ((ViewGroup) rowView).getChildAt(i).getTag();
                }
            }
        }
        rowView.setTag(columnHolders);

        // Flat index of this row's first cell across all groups, used to give each holder its
        // position.
        final long id = getChildId(groupPosition, childPosition);
        for (int i = 0; i < columnCount; i++) {
            // Index of this cell's item within the group: with 4 columns, row 2, column 1 maps to
            // item 9.
            int itemIndex = columnCount * childPosition + i;
            final View itemView = ((ViewGroup) rowView).getChildAt(i);
            // Cells past the last item of a short final row are made INVISIBLE rather than GONE.
            // They keep their weighted width, so the filled cells stay aligned with the rows
            // above.
            if (itemIndex >= groups.get(groupPosition).getItemCount()) {
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                // For groups of 6 and 10 items and 4 columns, group 1 row 1 gives id 6 + 4 = 10,
                // so column 2 gets position 12.
                columnHolders[i].position = (int) (id + i);
                AppItem item = (AppItem) groups.get(groupPosition).getItem(itemIndex);
                columnHolders[i].setName(item.getId());
                columnHolders[i].item = item;
                columnHolders[i].content = groups.get(groupPosition);
                columnHolders[i].titleView.setText(item.getName());
                columnHolders[i].subtitleView.setText(SizeFormatter.format(item.getSize()));

                // Every bind passes the item's current selection to updateCheckState, so the mark
                // is recomputed for whichever item a recycled cell now holds.
                updateCheckState(columnHolders[i], MessageStateHelper.isSelected(item));

                // Captured per cell so the click reports this cell's holder, not the last one the
                // loop filled.
                final ContentItemHolder holder = columnHolders[i];
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        itemClickListener2.onGridItemClick(holder);
                    }
                });

                itemView.setOnLongClickListener(longClickListener);

                ImageLoadHelper.loadContentItem(holder.getView2().getContext(),
                        item, (ImageView) holder.getView2(), IconMapper.getIconRes(MediaType.APP));
            }
        }
        return rowView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupContentHolder holder = null;
        View groupView = convertView;
        if (groupView == null) {
            holder = new GroupContentHolder();
            groupView = View.inflate(context, R.layout.share_session_request_view_group, null);
            holder.nameView = (TextView) groupView.findViewById(R.id.content_name);
            holder.operationView = groupView.findViewById(R.id.operation);
            holder.checkIcon = (ImageView) groupView.findViewById(R.id.group_item_check);
            groupView.setTag(holder);
        } else {
            holder = (GroupContentHolder) groupView.getTag();
        }
        // Recycled headers are reset on every call: the operation view, image layout and bottom
        // line are hidden, and the image references are cleared.
        holder.operationView.setVisibility(View.INVISIBLE);
        groupView.findViewById(R.id.content_img_layout).setVisibility(View.GONE);
        holder.view = null;
        holder.imageContainer = null;
        groupView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
        ViewUtils.setDrawable(groupView, R.drawable.content_music_list_bg);
        // Positions beyond this bound, which getChildrenCount and getGroupId also use, are drawn
        // invisible and skip binding.
        if (groupPosition > groups.size() - indent + 1) {
            groupView.setVisibility(View.INVISIBLE);
            return groupView;
        }

        groupView.setVisibility(View.VISIBLE);
        // Only the first group shows the top divider.
        groupView.findViewById(R.id.top_line).setVisibility(groupPosition == 0 ? View.VISIBLE
                : View.GONE);


        bindGroup(groupPosition, isExpanded, holder);

        // Clears any click listener on the header view itself.
        groupView.setOnClickListener(null);

        return groupView;
    }

    @Override
    protected void bindGroup(int groupPosition, boolean isExpanded,
                                   GroupContentHolder holder) {
        BaseItem item = groups.get(groupPosition);
        holder.setName(item.getId());
        holder.content = item;
        // The count suffix is styled grey at 14 dp. For a group named Apps with 12 items the text
        // is "Apps (12)", and the spans cover its last 5 characters.
        String childCountStr = " (" + item.getTotalCount() + ")";
        SpannableString name = new SpannableString(item.getName() + childCountStr);
        name.setSpan(new ForegroundColorSpan(0xff888888), name.length() - childCountStr.length(),
                name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.setSpan(new AbsoluteSizeSpan(14, true), name.length() - childCountStr.length(),
                name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.nameView.setText(name);

    }

    public MediaItem2 getGridItem(int groupPosition, int childPosition) {
        MediaItem2 item = groups.get(groupPosition).getItem(childPosition
                * columnCount);
        return item;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition < 0) {
            return 0;
        }
        if (groupPosition > groups.size() - indent + 1) {
            return 0;
        }
        // Ceiling division: 10 items over 4 columns gives 2 with remainder 2, so 3 rows. An empty
        // group has no rows.
        int cnt = groups.get(groupPosition).getItemCount() / columnCount;
        if (groups.get(groupPosition).getItemCount() % columnCount != 0) {
            cnt++;
        }
        return cnt;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        int id = 0;
        // Sums the item counts of all earlier groups, so the id is a running item index and the
        // loop's cost grows with groupPosition.
        for (int i = 0; i < groupPosition; i++) {
            id += groups.get(i).getItemCount();
        }
        return (id + childPosition * columnCount);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All out-of-range positions share id 0.
        if (groupPosition > groups.size() - indent + 1) {
            return 0;
        }
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

}
