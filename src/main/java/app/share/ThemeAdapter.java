/*
 * RecyclerView adapter for choosing one theme from a horizontal list, reusing the filter item
 * layout. Each bound item shows the theme's label and a thumbnail that ImageLoader2 loads from a
 * drawable resource id. Tapping an item or calling selectTheme moves the single selection and
 * tells the listener.
 */
package app.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

	public interface OnThemeSelectedListener {
		void onSelected(ThemeCatalog.ThemeType type);
	}

	/**
	 * Built in the constructor from ThemeCatalog.createThemeInfo, one per type; item count and
	 * binding use themeTypes instead.
	 */
	private List<ThemeCatalog.ThemeInfo>	themeInfos;
	private ThemeCatalog.ThemeType[]		themeTypes;
	private OnThemeSelectedListener			listener;
	/**
	 * Starts at 0, so the first theme is marked selected until something else is chosen, without a
	 * listener call.
	 */
	private int								selectedIndex	= 0;

	class ThemeViewHolder extends RecyclerView.ViewHolder {
		public TextView					nameView;
		public ImageView				thumbView;
		public ImageView				selectedView;

		public ThemeViewHolder(View itemView) {
			super(itemView);
		}
	}

	public ThemeAdapter(ThemeCatalog.ThemeType[] themeTypes) {
		this.themeTypes = themeTypes;
		themeInfos = new ArrayList<ThemeCatalog.ThemeInfo>();
		for (int i = 0; i < this.themeTypes.length; i++) {
			themeInfos.add(ThemeCatalog.createThemeInfo(this.themeTypes[i]));
		}
	}

	@Override
	public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_item_view, viewGroup, false);
		ThemeViewHolder holder = new ThemeViewHolder(view);

		holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.thumbView = (ImageView) view.findViewById(R.id.thumb);
		holder.selectedView = (ImageView) view.findViewById(R.id.selected);
		return holder;
	}

	@Override
	public void onBindViewHolder(ThemeViewHolder itemHolder, int position) {
		Context context = itemHolder.itemView.getContext();
		itemHolder.nameView.setText(ThemeCatalog.getLabelRes(themeTypes[position]));
		if (position == selectedIndex) {
			itemHolder.selectedView.setVisibility(View.VISIBLE);
		} else {
			itemHolder.selectedView.setVisibility(View.GONE);
		}
		// The thumbnail is set on every bind, so a recycled view does not keep the previous item's
		// image.
		ImageLoader2.with(context)
				.load(Integer.valueOf(ThemeCatalog.getThumbRes(themeTypes[position])))
				.into(itemHolder.thumbView);

		itemHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores a tap on the selected item. Otherwise it notifies the old and new rows,
				// for example 2 and 5, so only those rebind, then reports the new type.
				if (selectedIndex == position)
					return;
				int lastIndex = selectedIndex;
				selectedIndex = position;
				notifyItemChanged(lastIndex);
				notifyItemChanged(selectedIndex);
				if (listener != null) {
					listener.onSelected(themeTypes[position]);
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		return themeTypes.length;
	}

	public void setOnThemeSelectedListener(OnThemeSelectedListener listener) {
		this.listener = listener;
	}

	public ThemeCatalog.ThemeType[] getThemeTypes() {
		return themeTypes;
	}

	public void selectTheme(int index) {
		// Works like a tap but by index; indices outside the array or equal to the current
		// selection are ignored.
		if (index < 0 || index >= themeTypes.length)
			return;
		if (selectedIndex == index)
			return;
		int lastIndex = selectedIndex;
		selectedIndex = index;
		notifyItemChanged(lastIndex);
		notifyItemChanged(selectedIndex);
		if (listener != null) {
			listener.onSelected(themeTypes[index]);
		}
	}
}
