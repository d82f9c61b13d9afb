/*
 * RecyclerView adapter for a horizontal list of filter choices with a single selection. The
 * constructor builds one Filter per given type through FilterCatalog, and items are bound from the
 * type array. A selection, whether made by tapping an item or by calling selectFilter, rebinds the
 * old and new rows and reports the new type to the listener.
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
import java.util.Random;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

	public interface OnFilterSelectedListener {
		void onSelected(FilterCatalog.FilterType filterType);
	}

	private List<Filter>					filterList;
	private FilterCatalog.FilterType[]		filterTypes;
	private OnFilterSelectedListener		listener;
	private static Random					random;
	/**
	 * Index of the highlighted item; it starts at 0, so the first item is selected before any tap
	 * and no listener call is made for it.
	 */
	private int								selectedIndex	= 0;

	class FilterViewHolder extends RecyclerView.ViewHolder {
		public TextView				nameView;
		public ImageView			thumbView;
		public ImageView			selectedView, maskView;

		public FilterViewHolder(View itemView) {
			super(itemView);
		}
	}

	public FilterAdapter(FilterCatalog.FilterType[] filterTypes) {
		this.filterTypes = filterTypes;
		filterList = new ArrayList<Filter>();
		for (int i = 0; i < this.filterTypes.length; i++) {
			// createFilter returns null for NONE, and the list keeps such entries because
			// getItemCount uses its size.
			filterList.add(FilterCatalog.createFilter(this.filterTypes[i]));
		}

		random = new Random(System.currentTimeMillis());
	}

	@Override
	public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_item_view, viewGroup, false);
		FilterViewHolder holder = new FilterViewHolder(view);
		holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.thumbView = (ImageView) view.findViewById(R.id.thumb);
		holder.selectedView = (ImageView) view.findViewById(R.id.selected);
		holder.maskView = (ImageView) view.findViewById(R.id.thumb_mask);

		return holder;
	}

	@Override
	public void onBindViewHolder(FilterViewHolder itemHolder, int position) {
		itemHolder.nameView.setText(FilterCatalog.getLabelRes(filterTypes[position]));
		Context context = itemHolder.itemView.getContext();

		// Selected items show the check and mask views with white text; others hide both and use
		// grey text. Both branches set every view because recycled holders keep state from earlier
		// binds.
		if (position == selectedIndex) {
			itemHolder.selectedView.setVisibility(View.VISIBLE);
			itemHolder.nameView.setTextColor(context.getResources().getColor(R.color.common_textcolor_ffffff));
			itemHolder.maskView.setVisibility(View.VISIBLE);
		} else {
			itemHolder.selectedView.setVisibility(View.GONE);
			itemHolder.nameView.setTextColor(context.getResources().getColor(R.color.common_textcolor_b4b4b4));
			itemHolder.maskView.setVisibility(View.GONE);
		}

		itemHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the selected item does nothing. Otherwise both rows are notified so the
				// old one loses its highlight; moving from 0 to 3 rebinds items 0 and 3.
				if (selectedIndex == position)
					return;
				int lastIndex = selectedIndex;
				selectedIndex = position;
				notifyItemChanged(lastIndex);
				notifyItemChanged(selectedIndex);
				if (listener != null) {
					listener.onSelected(filterTypes[position]);
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		return filterList.size();
	}

	public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
		this.listener = listener;
	}

	public FilterCatalog.FilterType[] getFilterTypes() {
		return filterTypes;
	}

	public void selectFilter(int index) {
		// Out-of-range or already selected indices are ignored, without a listener call.
		if (index < 0 || index >= filterTypes.length)
			return;
		if (selectedIndex == index)
			return;
		int lastIndex = selectedIndex;
		selectedIndex = index;
		notifyItemChanged(lastIndex);
		notifyItemChanged(selectedIndex);
		if (listener != null) {
			listener.onSelected(filterTypes[index]);
		}
	}
}
