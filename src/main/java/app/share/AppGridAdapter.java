/*
 * Lays out each group's items in an expandable list as rows of equal-width cells, so one child row
 * holds up to columnCount items. getChildrenCount rounds each group's item count up to whole rows,
 * and getChildView fills a row starting at item row*columnCount. getChildId and getItemAt use the
 * same arithmetic to map a row back to its first item. columnCount is computed from the device
 * when the adapter is built and again in refreshColumns, and a reused row built for a different
 * count is rebuilt.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.PinnedExpandableListView;

import java.util.Collections;
import java.util.List;

public class AppGridAdapter extends BaseContentAdapter {

    /**
     * Field initializers run after the superclass constructor returns, so computeColumnCount can
     * already read context here.
     */
    private int columnCount = computeColumnCount();

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the first item of the row, not a single cell.
        return getItemAt(groupPosition, childPosition);
    }

    public AppGridAdapter(Context context, PinnedExpandableListView listView, List<BaseItem> list) {
        super(context, listView, MediaType.APP, list);
    }

    /**
     * Recomputes the count from the device rather than from numColumns, then notifies so
     * getChildView rebuilds rows whose cell count no longer matches.
     */
    public void refreshColumns(int numColumns) {
        columnCount = computeColumnCount();
        notifyDataSetChanged();
    }

    /**
     * Phones always get 4 columns. Otherwise each cell is 150 density-independent pixels wide:
     * density 2 gives 300 px, so a 1600 px screen gets 1600/300 = 5 columns. A width that rounds
     * to 0 falls back to 4.
     */
    private int computeColumnCount() {
        if (StringUtils.getDeviceType(context) == StringUtils.DeviceType.DEVICE_PHONE) {
            return 4;
        }
        int itemWidth = (int) (StringUtils.getDensity(context) * 150.f);
        if (itemWidth > 0) {
            return StringUtils.getScreenWidth(context) / itemWidth;
        }
        return 4;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Fresh holders for this row, filled either from newly inflated cells or from the tags of
        // reused cells.
        AppGridHolder[] holders = new AppGridHolder[columnCount];
        if (convertView == null) {
            convertView = new LinearLayout(context);
            ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            for (int i = 0; i < columnCount; i++) {
                View view = View.inflate(context, R.layout.content_app_expand_grid_item, null);
                ((LinearLayout) convertView).addView(view, params);
                holders[i] = new AppGridHolder();
                holders[i].view = view.findViewById(R.id.grid_item_img);
                holders[i].checkIcon = (ImageView) view.findViewById(R.id.grid_item_check);
                holders[i].titleView = (TextView) view.findViewById(R.id.grid_apps_name);
                holders[i].subtitleView = (TextView) view.findViewById(R.id.grid_apps_size);
                holders[i].riskView = view.findViewById(R.id.app_risk);
                holders[i].thumbView = (ImageView) view.findViewById(R.id.grid_item_hot_flag);
                // Each cell carries its own holder so that a reused row can recover it in the
                // branch below.
                view.setTag(holders[i]);
            }
        } else {
            // A recycled row built under an older columnCount is emptied and refilled, because the
            // loops below index cells 0 to columnCount-1.
            if (((LinearLayout) convertView).getChildCount() != columnCount) {
                ((LinearLayout) convertView).removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                for (int i = 0; i < columnCount; i++) {
                    View v = View.inflate(context, R.layout.content_app_expand_grid_item, null);
                    ((LinearLayout) convertView).addView(v, params);
                    holders[i] = new AppGridHolder();
                    holders[i].view = v.findViewById(R.id.grid_item_img);
                    holders[i].checkIcon = (ImageView) v.findViewById(R.id.grid_item_check);
                    holders[i].titleView = (TextView) v.findViewById(R.id.grid_apps_name);
                    holders[i].subtitleView = (TextView) v.findViewById(R.id.grid_apps_size);
                    holders[i].riskView = v.findViewById(R.id.app_risk);
                    holders[i].thumbView = (ImageView) v.findViewById(R.id.grid_item_hot_flag);
                    v.setTag(holders[i]);
                }
            } else {
                for (int i = 0; i < columnCount; i++) {
                    holders[i] = (AppGridHolder) ((ViewGroup) convertView).getChildAt(i).getTag();
                }
            }
        }
        convertView.setTag(holders);
        // posBase is the flat index of this row's first item across all groups, and each holder's
        // position adds its cell offset to it.
        int posBase = (int) getChildId(groupPosition, childPosition);
        for (int i = 0; i < columnCount; i++) {
            int itemPosition = i + (columnCount * childPosition);
            View v = ((ViewGroup) convertView).getChildAt(i);
            // Cells past the group's last item are hidden with INVISIBLE rather than GONE, so they
            // keep their weighted share and the other cells keep their width. With 10 items and 4
            // columns, row 2 holds items 8 and 9, and cells 2 and 3 stay blank.
            if (itemPosition >= groups.get(groupPosition).getItemCount()) {
                v.setVisibility(View.INVISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
                BaseItem group = groups.get(groupPosition);
                holders[i].position = posBase + i;
                final MediaItem2 item = groups.get(groupPosition).getItem(itemPosition);
                holders[i].setName(item.getId());
                holders[i].item = item;
                holders[i].content = group;
                holders[i].titleView.setText(item.getName());
                holders[i].subtitleView.setText(SizeFormatter.formatSize(item.getSize()));
                // The hot marker shows only for items in a ShareSubGroup of app type 4 whose
                // hot_flag extra is true.
                boolean hotFlag = (group instanceof ShareSubGroup) && ((ShareSubGroup) group).getAppType() == 4 && item.getBooleanExtra("hot_flag", false);
                holders[i].thumbView.setVisibility(hotFlag ? View.VISIBLE : View.GONE);
                updateCheckState(holders[i], MessageStateHelper.isSelected(item));
                // The risk marker shows when SendRiskChecker reports this single item, and tapping
                // the marker opens RiskToastDialog.
                holders[i].riskView.setVisibility(SendRiskChecker.getRiskItems(Collections.singletonList(item), 1).isEmpty() ? View.GONE : View.VISIBLE);
                holders[i].riskView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RiskToastDialog.show(context);
                    }
                });
                v.setOnClickListener(imageClickListener);
                v.setOnLongClickListener(longClickListener);
                ImageLoadHelper.loadContentItem(holders[i].getView2().getContext(), item, (ImageView) holders[i].getView2(), IconMapper.getIconRes(item.getContentType()));
            }
        }
        return convertView;
    }

    public MediaItem2 getItemAt(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return null;
        }
        // Row r starts at item r*columnCount, so row 2 with 4 columns is item 8.
        return groups.get(groupPosition).getItem(childPosition * columnCount);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        // Ceiling division: 10 items in 4 columns give 2 full rows plus 1 partial row, so 3.
        int rowCount = groups.get(groupPosition).getItemCount() / columnCount;
        if (groups.get(groupPosition).getItemCount() % columnCount == 0) {
            return rowCount;
        }
        return rowCount + 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        // Sums the item counts of earlier groups. With groups of 5 and 3 items and 4 columns,
        // group 1 row 0 gets id 5 and group 0 row 1 gets id 4. An out-of-range group gives 0.
        int sum = 0;
        for (int i = 0; i < groupPosition; i++) {
            sum += this.groups.get(i).getItemCount();
        }
        return ((long) sum) + ((long) (childPosition * columnCount));
    }

    @Override
    protected CharSequence getGroupTitle(BaseItem groupItem) {
        if (groupItem instanceof ShareSubGroup) {
            ShareSubGroup group = (ShareSubGroup) groupItem;
            // Only groups whose loc extra is system or sdcard get an app-type title. A missing loc
            // gives no title, and other loc values or types use the superclass title.
            String loc = (String) group.getExtra("loc");
            if (loc == null) {
                return null;
            }
            if (loc.equals("system") || loc.equals("sdcard")) {
                int type = group.getAppType();
                if (type == AppCategory.Kind.GAME.getValue()) {
                    return context.getString(R.string.common_content_games);
                }
                if (type == AppCategory.Kind.NATIVE_APP.getValue()) {
                    return context.getString(R.string.share_content_apps_group_system);
                }
                if (type == AppCategory.Kind.APP.getValue()) {
                    return context.getString(R.string.common_content_apps);
                }
                if (type == AppCategory.Kind.WIDGET.getValue()) {
                    return context.getString(R.string.share_content_apps_group_widget);
                }
            }
        }
        return super.getGroupTitle(groupItem);
    }
}
