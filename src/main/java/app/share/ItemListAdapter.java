/*
 * Turns a list of MediaItem2 objects into recycled list rows. getView inflates the layout from
 * getItemLayoutId once per recycled view and keeps its child views in a ViewHolder stored as the
 * view's tag. On each call it fills the title, size text, check state, divider and icon from the
 * item at that position. Subclasses swap the layout and adjust the returned row through that same
 * tag.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;

/**
 * Binds media rows (a song's row adds its artist), and positions at or past items.size()
 * render as placeholders.
 */
public class ItemListAdapter extends BaseGiftAdapter<MediaItem2> {
	
	/**
	 * Adds the section header views to the holder; getView hides the header layout on first
	 * inflation and MusicItemAdapter shows it per row.
	 */
	public class ViewHolder extends GroupItemHolder {
		LinearLayout headerLayout;
		TextView headerText;

		protected ViewHolder() {}
	}
	
	public ItemListAdapter(Context context, MediaType type, List<MediaItem2> items) {
		super(context, type, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Whatever layout getItemLayoutId returns must contain every id looked up below, or
			// the later calls on these fields fail.
			convertView = View.inflate(context, getItemLayoutId(), null);
			holder.headerText = (TextView)convertView.findViewById(R.id.header_text);
			holder.headerLayout = (LinearLayout)convertView.findViewById(R.id.header);
			holder.titleView = (TextView)convertView.findViewById(R.id.child_item_name);
			holder.view = convertView.findViewById(R.id.child_item_icon);
			holder.iconView = holder.view;
			holder.subtitleView = (TextView)convertView.findViewById(R.id.child_item_size);
			holder.sizeView = (TextView)convertView.findViewById(R.id.child_item_detail);
			holder.checkIcon = (ImageView)convertView.findViewById(R.id.child_item_check);
			holder.dividerView = convertView.findViewById(R.id.bottom_line);
			holder.subtitleView.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Clearing item and position keeps a recycled placeholder from pointing at the item it
		// showed before.
		if (position >= items.size()) {
			convertView.setVisibility(View.INVISIBLE);
			holder.item = null;
			holder.position = -1;
			return convertView;
		}
		convertView.setVisibility(View.VISIBLE);
		MediaItem2 item = items.get(position);
		holder.position = position;
		updateCheckState(holder, MessageStateHelper.getState(item));
		holder.item = item;
		holder.titleView.setText(item.getName());
		// A song row reads like "detail  size", with two spaces between the parts; other items
		// show the size alone.
		String details = item instanceof MusicItem ? String.format("%s  %s", 
				GroupBuilder.formatDetail(context, ((MusicItem) item).getDetail()), 
				SizeFormatter.format(item.getSize())) : SizeFormatter.format(item.getSize());
		holder.sizeView.setText(details);
		// Uses the overridable getCount(), so a subclass that adds rows changes which row loses
		// its divider.
		holder.dividerView.setVisibility(position >= getCount() - 1? View.GONE: View.VISIBLE);
		updateCheckState(holder, MessageStateHelper.isSelected(item));
		ImageLoadHelper.loadContentItem(holder.getView2().getContext(), 
				item, (ImageView)holder.getView2(), 
				IconMapper.getIconRes(item.getContentType()));
		return convertView;
	}
	
	protected int getItemLayoutId() {
		return R.layout.wish_content_music_list_item;
	}

}
