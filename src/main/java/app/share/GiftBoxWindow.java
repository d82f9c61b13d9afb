/*
 * Shows the gift box as a full-screen overlay added through WindowManager, listing the chosen
 * entries with GiftBoxAdapter2 under a title that gives their count and total size. Entries change
 * only through the adapter, and every change ends with updateTitle. The window is removed when a
 * removal empties the list, when the box is cleared, or when the overlay is tapped. Adding a group
 * drops any single media items it contains, and removing a single item splits any group holding it
 * into its remaining items. Row deletions and clears are reported to the Listener.
 */
package app.share;

import app.share.TaskRunner.TaskCallback;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

public class GiftBoxWindow implements GiftBoxWindowHost {

	private BaseActivity3 context;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	private View floatingView;
	private TextView titleView;
	private List<ContentEntry> items = new ArrayList<ContentEntry>();
	private GiftBoxAdapter2 adapter;
	private Listener callback;

	/**
	 * Row deletions first go through removeItem, so the group and title rules apply, and only then
	 * reach the outside callback.
	 */
	private GiftBoxAdapter2.OnItemDeleteListener adapterListener = new GiftBoxAdapter2.OnItemDeleteListener() {

		@Override
		public void onItemDelete(ContentEntry item) {
			removeItem(item);

			if (callback != null)
				callback.onItemRemoved(item);
		}
	};

	public GiftBoxWindow(BaseActivity3 context) {
		this.context = context;
		adapter = new GiftBoxAdapter2(context, items);
		adapter.setListener(adapterListener);

		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	public void setCallback(Listener callback) {
		this.callback = callback;
	}

	/**
	 * dismiss, close and collapse each only remove the overlay; the entries stay in the adapter.
	 */
	public void dismiss() {
		removeFloatingView();
	}

	/**
	 * Clearing titleView makes pending and later title updates skip writing to the removed view.
	 */
	private void removeFloatingView() {
		if (floatingView != null) {
			windowManager.removeView(floatingView);
			floatingView = null;
			titleView = null;
		}
	}

	public void close() {
		removeFloatingView();
	}

	@TargetApi(19)
	public void show() {
		// A second call adds nothing while the window already exists.
		if (floatingView != null)
			return;

		floatingView = LayoutInflater.from(context).inflate(
				R.layout.share_content_gift_box_opened_floating, null);

		// A tap on the overlay root closes it.
		floatingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collapse();
			}
		});

		floatingView.findViewById(R.id.gift_clear).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clearItems();

						if (callback != null)
							callback.onCleared();
					}
				});

		ListView listView = (ListView) floatingView
				.findViewById(R.id.gift_list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				adapter.setScrollState(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		listView.setAdapter(adapter);
		titleView = (TextView) floatingView.findViewById(R.id.gift_title);

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

		// Not focusable, so key input focus stays with the activity underneath.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		if (StatusBarUtils.isTranslucentSupported())
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		layoutParams.gravity = Gravity.TOP;
		WindowParamsUtils.adjust(layoutParams);
		// Position and size are set after WindowParamsUtils.adjust, so these values are the ones
		// the window is added with.
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		layoutParams.format = PixelFormat.RGBA_8888;

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(floatingView, layoutParams);

		// The title can only be filled now that titleView exists, because updateTitle does nothing
		// while the window is hidden.
		updateTitle();

	}

	public void collapse() {
		removeFloatingView();
	}

	public boolean isShowing() {
		return floatingView != null;
	}

	public void onResume() {

	}

	public void setContentLoader(ContentSource source) {
		adapter.setContentLoader(source);
	}

	public void addItem(ContentEntry item) {

		// Only plain groups, not cards or badges, absorb single media items. The list is copied
		// first because adapter.removeItem changes the same list that getItems returns.
		if (item instanceof BaseItem && !(item instanceof GiftCard)
				&& !(item instanceof GiftBadge)) {
			List<ContentEntry> copy = new ArrayList<ContentEntry>();
			copy.addAll(getItems());

			// remove elements contained by the item
			for (ContentEntry c : copy) {
				if (c instanceof MediaItem2
						&& ((BaseItem) item).getMediaItems().contains(c)) {
					adapter.removeItem(c);
				}
			}
		}

		adapter.addItem(item);

		adapter.notifyDataSetChanged();
		updateTitle();

	}

	/**
	 * Adds each media item, skipping duplicates, then redraws and updates the title once at the
	 * end.
	 */
	public void addItems(List<MediaItem2> items) {
		for (MediaItem2 item : items) {
			adapter.addItem(item);
		}

		adapter.notifyDataSetChanged();
		updateTitle();
	}

	/**
	 * Removes the item wherever it appears: as its own entry, or inside any group, which is then
	 * replaced by its other items. Example: removing B from a group holding A, B and C leaves A
	 * and C as separate entries.
	 */
	private void removeFromGroups(MediaItem2 item) {
		List<ContentEntry> copy = new ArrayList<ContentEntry>();
		copy.addAll(getItems());

		for (ContentEntry c : copy) {
			if (c.equals(item)) {
				adapter.removeItem(item);
			} else if (c instanceof BaseItem) {
				BaseItem group = (BaseItem) c;

				if (group.getMediaItems().contains(item)) {

					adapter.removeItem(group);

					// add other items
					for (MediaItem2 other : group.getMediaItems()) {
						if (!other.equals(item))
							adapter.addItem(other);
					}
				}
			}
		}
	}

	public void removeItem(ContentEntry item) {

		if (item instanceof MediaItem2) {
			// remove from group
			removeFromGroups((MediaItem2) item);
		} else if (item instanceof BaseItem) {
			if (item instanceof GiftCard) {
				adapter.removeItem(item);
			} else {
				adapter.removeItem(item);
				// remove the group's items, also from other groups holding them
				for (MediaItem2 other : ((BaseItem) item).getMediaItems())
					removeFromGroups(other);
			}
		} else {
			Preconditions.fail("TS.GiftBoxNot support format!");
		}

		adapter.notifyDataSetChanged();
		updateTitle();

		// An emptied box closes the window.
		if (adapter.getCount() == 0)
			collapse();
	}

	public List<ContentEntry> getItems() {
		return adapter.getItems();
	}

	public void clearItems() {
		adapter.clearItems();
		updateTitle();
		collapse();
	}

	/**
	 * run computes the total size, and onError then writes the count and formatted size. It checks
	 * titleView again because the window may have been removed in the meantime.
	 */
	private void updateTitle() {
		if (titleView != null) {
			TaskRunner.execute(new TaskCallback() {

				private long size = 0;

				@Override
				public void run() {
					size = adapter.getTotalSize();
				}

				@Override
				public void onError(Exception e) {
					if (titleView != null)
						titleView.setText(context.getString(
								R.string.share_content_sizeof_all_items,
								adapter.getCount(), SizeFormatter.format(size)));
				}
			});
		}
	}

	/**
	 * Media items and badges count one each, a subgroup counts all its media, and entries of any
	 * other type add nothing.
	 */
	public int countItems() {
		int count = 0;
		for (ContentEntry entry : adapter.getItems()) {
			if (entry instanceof MediaItem2)
				count++;
			else if (entry instanceof GiftBadge)
				count++;
			else if (entry instanceof ShareSubGroup)
				count += ((BaseItem) entry).getMediaCount();
		}

		return count;
	}

}
