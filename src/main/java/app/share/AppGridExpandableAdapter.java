/*
 * Adapts grouped app entries to an expandable list drawn as a grid. Each child row of a group is a
 * horizontal strip of columnCount cells, so every row index maps to a block of consecutive media
 * items. getChildrenCount, getChildItem, getChildId and getChildView all share that mapping
 * through columnCount. The column count is worked out from the screen at construction and again by
 * refreshColumnCount, which also redraws the list.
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

import java.util.List;

public class AppGridExpandableAdapter extends ContentGroupAdapter {

	/**
	 * Cells per row; every row and index calculation below depends on it, so rows built for an
	 * older value are rebuilt in getChildView.
	 */
	private int columnCount;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	public AppGridExpandableAdapter(Context context,
			PinnedExpandableListView view, List<BaseItem> items) {
		super(context, view, MediaType.APP, items);

		columnCount = computeColumnCount();
	}

	/**
	 * Recomputes the column count and redraws, which makes the list ask again for row counts and
	 * rebuild any row whose cell count no longer matches.
	 */
	public void refreshColumnCount(int category) {
		columnCount = computeColumnCount();

		notifyDataSetChanged();
	}

	/**
	 * Phones always get 4 columns. Other devices fit as many 150 dp cells as the screen width
	 * allows: for example, density 2.0 gives 300 px cells, and a 1280 px screen gives 1280 / 300 =
	 * 4 columns, since integer division drops the rest.
	 */
	private int computeColumnCount() {
		int c = 4;

		if (StringUtils.getDeviceType(mContext) == StringUtils.DeviceType.DEVICE_PHONE)
			return c;

		int itemWidth = (int) (150 * StringUtils.getDensity(mContext));
		if (itemWidth > 0)
			c = StringUtils.getScreenWidth(mContext) / itemWidth;

		return c;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Holders for this row's cells. The array is stored as the row's tag, while each cell
		// keeps its own holder as its tag, which is how recycled rows are read back below.
		AppGridHolder2[] holder = new AppGridHolder2[columnCount];

		if (convertView == null) {

			LinearLayout layout = new LinearLayout(mContext);
			convertView = layout;

			layout.setOrientation(LinearLayout.HORIZONTAL);

			// Zero width with weight 1 makes the cells share the row width equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

			for (int i = 0; i < columnCount; i++) {
				View v = View.inflate(mContext,
						R.layout.content_app_expand_grid_item, null);
				layout.addView(v, params);
				holder[i] = new AppGridHolder2();
				holder[i].iconView = v.findViewById(R.id.grid_item_img);
				holder[i].checkIcon = (ImageView) v
						.findViewById(R.id.grid_item_check);
				holder[i].titleView = (TextView) v
						.findViewById(R.id.grid_apps_name);
				holder[i].subtitleView = (TextView) v
						.findViewById(R.id.grid_apps_size);
				holder[i].riskBadge = v
						.findViewById(R.id.app_risk);

				v.setTag(holder[i]);
			}

		} else {
			LinearLayout layout = (LinearLayout) convertView;
			// A recycled row built for a different column count is emptied and refilled, because
			// its cells no longer match the row-to-item mapping.
			if (layout.getChildCount() != columnCount) {
				layout.removeAllViews();

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				for (int i = 0; i < columnCount; i++) {
					View v = View.inflate(mContext,
							R.layout.content_app_expand_grid_item, null);
					layout.addView(v, params);
					holder[i] = new AppGridHolder2();
					holder[i].iconView = v.findViewById(R.id.grid_item_img);
					holder[i].checkIcon = (ImageView) v
							.findViewById(R.id.grid_item_check);
					holder[i].titleView = (TextView) v
							.findViewById(R.id.grid_apps_name);
					holder[i].subtitleView = (TextView) v
							.findViewById(R.id.grid_apps_size);
					holder[i].riskBadge = v
							.findViewById(R.id.app_risk);

					v.setTag(holder[i]);
				}
			} else {
				// Same cell count, so the holders stored on each cell are reused.
				for (int i = 0; i < columnCount; i++) {
					holder[i] = (AppGridHolder2) ((ViewGroup) convertView)
							.getChildAt(i).getTag();
				}
			}
		}

		convertView.setTag(holder);

		// Flat index of the row's first item across all groups; cell i gets that index plus i.
		int position = (int) getChildId(groupPosition, childPosition);

		for (int i = 0; i < columnCount; i++) {
			int index = columnCount * childPosition + i;
			View v = ((ViewGroup) convertView).getChildAt(i);
			// Cells past the group's last item stay in the row but are INVISIBLE, so they still
			// take their share of width and the filled cells keep the grid alignment. Example:
			// with 10 items in 4 columns, row 2 covers indexes 8 to 11, so its last two cells are
			// hidden.
			if (index >= mItems.get(groupPosition).getMediaCount())
				v.setVisibility(View.INVISIBLE);
			else {
				v.setVisibility(View.VISIBLE);
				holder[i].position = position + i;

				MediaItem2 entry = mItems.get(groupPosition)
						.getMediaItem(index);
				holder[i].setName(entry.getIconName());

				holder[i].item = entry;
				holder[i].group = mItems.get(groupPosition);

				holder[i].titleView.setText(entry.getTitle());
				holder[i].subtitleView.setText(SizeFormatter.format(entry
						.getSize()));

				// The check mark follows the shared selection state of the entry from
				// MessageStateHelper, not anything kept in the holder.
				bindCheckState(holder[i], MessageStateHelper.isSelected(entry));

				v.setOnClickListener(checkClickListener);
				v.setOnLongClickListener(longClickListener);

				ImageLoadHelper.loadContentItem(holder[i].getView2()
						.getContext(), entry, (ImageView) holder[i].getView2(),
						IconMapper.getIconRes(entry.getMediaType()));

			}

		}

		return convertView;
	}

	/**
	 * Returns the first item of the row, at index childPosition * columnCount, or null for a group
	 * position outside the list.
	 */
	public MediaItem2 getChildItem(int groupPosition, int childPosition) {
		if (groupPosition < 0 || groupPosition >= mItems.size())
			return null;

		return mItems.get(groupPosition).getMediaItem(
				childPosition * columnCount);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition < 0 || groupPosition >= mItems.size())
			return 0;

		// Rounds up so a partial last row still counts; 10 items in 4 columns give 2 full rows
		// plus 1.
		int c = mItems.get(groupPosition).getMediaCount() / columnCount;
		if (mItems.get(groupPosition).getMediaCount() % columnCount != 0)
			c += 1;

		return c;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if (groupPosition < 0 || groupPosition >= mItems.size())
			return 0;

		// Adds up the item counts of all earlier groups, then adds the row's first index in this
		// group. With groups of 5 and 3 items and 4 columns, group 1 row 0 gets id 5 and group 0
		// row 1 gets id 4.
		int id = 0;

		for (int i = 0; i < groupPosition; i++) {
			id += mItems.get(i).getMediaCount();
		}

		return id + childPosition * columnCount;
	}

	@Override
	protected CharSequence getItemTitle(BaseItem item) {
		if (item instanceof ShareSubGroup) {
			String loc = (String) ((ShareSubGroup) item).getExtra("loc");
			if (loc == null)
				return null;

			if (loc.equals("system") || loc.equals("sdcard")) {
				int kind = ((ShareSubGroup) item).getSubType();
				if (kind == AppCategory.Kind.GAME.getValue())
					return mContext.getString(R.string.common_content_games);
				else if (kind == AppCategory.Kind.NATIVE_APP.getValue())
					return mContext.getString(R.string.common_content_others);
				else if (kind == AppCategory.Kind.APP.getValue())
					return mContext.getString(R.string.common_content_apps);
				else if (kind == AppCategory.Kind.WIDGET.getValue())
					return mContext.getString(R.string.common_content_widgets);
			}
		}

		return super.getItemTitle(item);
	}

}
