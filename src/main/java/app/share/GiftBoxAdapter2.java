/*
 * Lists the entries picked for a gift box, one row per entry, each with a title, an icon, a size
 * line and a delete button that passes the entry to the registered OnItemDeleteListener. How a
 * row's size is found depends on the entry's type. Badges load their size through TaskRunner,
 * single media items show their own size, cards use a fixed or unit-based size, and other groups
 * add up their media. getTotalSize applies per-type rules to the whole list, while addItem,
 * removeItem and clearItems change the list and redraw it.
 */
package app.share;

import app.share.TaskRunner.TaskCallback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;

public class GiftBoxAdapter2 extends BaseGiftAdapter<ContentEntry> {

	public interface OnItemDeleteListener {
		void onItemDelete(ContentEntry item);
	}

	private OnItemDeleteListener listener;

	public GiftBoxAdapter2(Context context, List<ContentEntry> items) {
		super(context, MediaType.FILE, items);
	}

	public void setListener(OnItemDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// Positions past the end return the given view unchanged instead of binding it.
		if (pos >= items.size())
			return view;

		GiftBoxViewHolder holder;

		if (view == null) {
			holder = new GiftBoxViewHolder();
			view = View.inflate(context, R.layout.share_content_gift_box_item,
					null);

			holder.titleView = (TextView) view
					.findViewById(R.id.child_item_name);
			holder.subtitleView = (TextView) view
					.findViewById(R.id.child_item_size);
			holder.deleteButton = (ImageView) view
					.findViewById(R.id.child_item_del);
			holder.iconView = view.findViewById(R.id.child_item_icon);
			holder.dividerView = view.findViewById(R.id.bottom_divider);
			view.setTag(holder);
		} else {
			holder = (GiftBoxViewHolder) view.getTag();
		}

		// The divider is hidden only under the last row.
		holder.dividerView.setVisibility(pos == items.size() - 1 ? View.GONE
				: View.VISIBLE);
		holder.position = pos;
		final ContentEntry entry = items.get(pos);

		holder.setName(entry.getIconName());
		holder.item = entry;

		// App subgroups are titled by their category name, which is null for a kind outside the
		// four known ones.
		if (entry instanceof ShareSubGroup
				&& entry.getMediaType() == MediaType.APP)
			holder.titleView.setText(getTypeName(((ShareSubGroup) entry)
					.getSubType()));
		else
			holder.titleView.setText(entry.getTitle());

		holder.setIconDrawable(getIcon(entry));

		long size = 0;

		// GiftBadge is tested first, so an entry that also matches a later type still takes this
		// branch. Its size line stays hidden until loadFolderSize fills it in.
		if (entry instanceof GiftBadge) {
			GiftBadge badge = (GiftBadge) entry;
			holder.subtitleView.setVisibility(View.GONE);
			loadFolderSize(holder, badge);

		} else if (entry instanceof MediaItem2) {

			MediaItem2 item = (MediaItem2) entry;
			showSize(holder, ((MediaItem2) entry).getSize());
			ImageLoadHelper.loadContentItem(holder.getView2().getContext(),
					item, (ImageView) holder.getView2(), IconMapper
							.getIconRes(item.getMediaType()));

		} else if (entry instanceof BaseItem) {

			if (entry instanceof GiftCard) {

				GiftCard card = (GiftCard) entry;

				// Non-fixed cards count 512 per unit, so 3 units give 1536 before formatting.
				if (card.isFixed())
					size = card.getFixedSize();
				else
					size = 512L * card.getUnitCount();

			} else {
				for (MediaItem2 item : ((BaseItem) entry).getMediaItems()) {
					size += item.getSize();
				}
			}

			showSize(holder, size);
		} else {
			Preconditions.fail("GiftBox: item type error!");
		}

		// The listener is set on every bind, so a recycled row deletes the entry it now shows, not
		// the one it was first built for.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemDelete(entry);
			}
		});

		return view;
	}

	class GiftBoxViewHolder extends ChildViewHolder {
		ImageView deleteButton;

		private GiftBoxViewHolder() {
		}
	}

	private void loadFolderSize(final GiftBoxViewHolder holder2,
			final GiftBadge badge) {
		// The row position is captured before the task starts, so the result can later be matched
		// against the holder's current position.
		final int pos = holder2.getPosition();
		TaskRunner.execute(new TaskCallback() {

			long size = 0;

			@Override
			public void run() {
				size = badge.getSize();
			}

			@Override
			public void onError(Exception e) {
				// skip if the holder has been recycled for another row
				if (pos == holder2.position)
					showSize(holder2, size);
			}
		});
	}

	public List<ContentEntry> getItems() {
		return items;
	}

	/**
	 * Sums sizes per entry type. Badges and media items add their own size, cards add
	 * getFixedSize, other groups add each media item's size, and any other entry adds nothing.
	 */
	public long getTotalSize() {
		long size = 0;

		for (ContentEntry entry : items) {
			if (entry instanceof GiftBadge) {
				size += ((GiftBadge) entry).getSize();
			} else if (entry instanceof MediaItem2) {
				size += ((MediaItem2) entry).getSize();
			} else if (entry instanceof BaseItem) {

				if (entry instanceof GiftCard) {
					size += ((GiftCard) entry).getFixedSize();
					continue;
				}

				for (MediaItem2 item : ((BaseItem) entry).getMediaItems()) {
					size += item.getSize();
				}
			}
		}

		return size;
	}

	/**
	 * Duplicates, judged by the list's contains and so by equals, are ignored and cause no redraw.
	 */
	public void addItem(ContentEntry e) {

		if (items.contains(e))
			return;

		items.add(e);
		notifyDataSetChanged();

	}

	/**
	 * Entries not in the list are ignored without a redraw.
	 */
	public void removeItem(ContentEntry e) {

		if (!items.contains(e))
			return;

		items.remove(e);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	private void showSize(GiftBoxViewHolder holder2, long size) {
		holder2.subtitleView.setVisibility(View.VISIBLE);
		holder2.subtitleView.setText(SizeFormatter.format(size));
	}

	/**
	 * Media items get an item icon and other groups a container icon; any other entry gets null.
	 */
	private Drawable getIcon(ContentEntry entry) {
		if (entry instanceof MediaItem2)
			return IconMapper.getItemIcon(context, (MediaItem2) entry);
		else if (entry instanceof BaseItem)
			return IconMapper.getContainerIcon(context, (BaseItem) entry);

		return null;
	}

	private CharSequence getTypeName(int kind) {
		if (kind == AppCategory.Kind.GAME.getValue())
			return context.getString(R.string.common_content_games);
		else if (kind == AppCategory.Kind.NATIVE_APP.getValue())
			return context.getString(R.string.common_content_others);
		else if (kind == AppCategory.Kind.APP.getValue())
			return context.getString(R.string.common_content_apps);
		else if (kind == AppCategory.Kind.WIDGET.getValue())
			return context.getString(R.string.common_content_widgets);
		else
			return null;
	}
}
