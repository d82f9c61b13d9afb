/*
 * Shows the selected share entries as a full-screen overlay window added through the WindowManager
 * and lists them with a GiftBoxAdapter, which holds the entries. show() inflates the overlay: a
 * tap on the backdrop closes it and the clear button empties the list. removeFloatingView() takes
 * the overlay down and is reached from dismiss, release, close and clearItems. Adding or removing
 * entries goes through the adapter and then refreshes the list and the size label, and removing
 * the last entry closes the overlay. A non-null floatingView marks the overlay as showing.
 */
package app.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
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

public class GiftBoxFloatView implements ContentLoadListener {

	private BaseActivity3 context;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;

	private View floatingView;

	private GiftBoxAdapter adapter;
	private Callback listener;
	private TextView titleView;

	private List<ContentEntry> items = new ArrayList<ContentEntry>();

	/**
	 * A row's delete tap first removes the entry, including the group handling in removeItem, so
	 * the list is already updated when the callback's onResult runs.
	 */
	private GiftBoxAdapter.DeleteListener itemListener = new GiftBoxAdapter.DeleteListener() {

		@Override
		public void onDeleteClick(ContentEntry item) {
			removeItem(item);
			if (listener != null) {
				listener.onResult(item);
			}
		}
	};

	public GiftBoxFloatView(BaseActivity3 context) {
		this.context = context;
		this.adapter = new GiftBoxAdapter(context, items);
		this.adapter.setItemClickListener(itemListener);
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public void setListener(Callback listener) {
		this.listener = listener;
	}

	@Override
	public void onDetach() {

	}

	@Override
	public void dismiss() {
		removeFloatingView();
	}

	/**
	 * Also nulls titleView so a pending size update skips the detached label; when nothing is
	 * shown this does nothing.
	 */
	private void removeFloatingView() {
		if (floatingView != null) {
			windowManager.removeView(floatingView);
			floatingView = null;
			titleView = null;
		}
	}

	@Override
	public void release() {
		removeFloatingView();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void show() {
		// Repeated calls while showing are ignored, so at most one overlay window is added at a
		// time.
		if (floatingView != null) {
			return;
		}
		floatingView = LayoutInflater.from(context).inflate(R.layout.share_content_gift_box_opened_floating, null);
		floatingView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				GiftBoxFloatView.this.close();
			}
		});
		floatingView.findViewById(R.id.gift_clear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				GiftBoxFloatView.this.clearItems();
				if (listener != null) {
					listener.onCleared();
				}
			}
		});

		ListView localListView = (ListView) floatingView.findViewById(R.id.gift_list);

		localListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView paramAnonymousAbsListView, int paramAnonymousInt1,
					int paramAnonymousInt2, int paramAnonymousInt3) {
			}

			public void onScrollStateChanged(AbsListView paramAnonymousAbsListView, int paramAnonymousInt) {
				GiftBoxFloatView.this.adapter.setScrollState(paramAnonymousInt);
			}
		});
		localListView.setAdapter(adapter);
		titleView = (TextView) floatingView.findViewById(R.id.gift_title);

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Not focusable, so key input keeps going to the window behind the overlay.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		if (DeviceInfo.supportsTranslucentStatus()) {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		layoutParams.gravity = Gravity.TOP;
		// Position, size and format are set after adjust, so these values override anything it set
		// for those fields.
		WindowParamsUtils.adjust(layoutParams);
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.format = PixelFormat.RGBA_8888;

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(floatingView, layoutParams);
		// Runs only after titleView is assigned, because updateSizeLabel does nothing while
		// titleView is null.
		updateSizeLabel();
	}

	public void close() {
		removeFloatingView();
	}

	public boolean isShowing() {
		return floatingView != null;
	}

	@Override
	public void addContent(ContentSource content) {
		adapter.setContentLoader(content);
	}

	public void addItem(ContentEntry item) {
		// For group entries other than cards and badges, any single MediaItem2 already listed that
		// is also a child of the new group is removed first, so it isn't shown twice; e.g. listed
		// p1 and p2 plus a new group {p1, p3} leaves p2 and the group.
		if (item instanceof BaseItem) {
			if (!(item instanceof GiftCard) && !(item instanceof GiftBadge)) {
				// single media items already contained in the added group are dropped
				List<ContentEntry> cache = new ArrayList<>();
				// Iterates over a snapshot so that removals through the adapter don't change the
				// list being looped over.
				cache.addAll(getItems());
				for (ContentEntry e : cache) {
					if (e instanceof MediaItem2 && ((BaseItem) item).getChildren().contains(e)) {
						adapter.removeItem(e);
					}
				}
			}
		}
		adapter.addItem(item);
		adapter.notifyDataSetChanged();
		updateSizeLabel();
	}

	@Override
	public void addItems(List<MediaItem2> items) {
		// Unlike addItem, these are added without dropping entries already covered by a listed
		// group.
		for(MediaItem2 item : items) {
			adapter.addItem(item);
		}
		adapter.notifyDataSetChanged();
		updateSizeLabel();
	}

	// Removes the item; a group containing it is replaced by its remaining members.
	private void removeFromGroups(MediaItem2 photo) {

		// Works on a snapshot; e.g. removing p2 while group {p1, p2, p3} is listed drops the group
		// and adds p1 and p3 back as single entries.
		List<ContentEntry> cache = new ArrayList<>();
		cache.addAll(getItems());
		for (ContentEntry e : cache) {
			if (e.equals(photo)) {
				adapter.removeItem(photo);
			} else if (e instanceof BaseItem) {
				BaseItem group = (BaseItem) e;
				if (group.getChildren().contains(photo)) {
					adapter.removeItem(group);
					for (MediaItem2 item : group.getChildren()) {
						if (!item.equals(photo)) {
							adapter.addItem(item);
						}
					}
				}
			}
		}
	}

	@Override
	public void removeItem(ContentEntry item) {
		// A single media entry is removed wherever it appears, whether listed alone or inside a
		// group.
		if (item instanceof MediaItem2) {
			removeFromGroups((MediaItem2) item);
		} else {
			if (item instanceof BaseItem) {
				// For non-card groups, the group is removed and then each child is too, so single
				// copies of its members disappear and any other listed group sharing a child is
				// split.
				if (!(item instanceof GiftCard)) {
					adapter.removeItem(item);
					List<MediaItem2> items = ((BaseItem) item).getChildren();
					for (MediaItem2 photo : items) {
						removeFromGroups(photo);
					}
				} else {
					adapter.removeItem(item);
				}
			} else {
				// Other entry types are reported and left in place, though the list and label are
				// still refreshed.
				ErrorReporter.report("TS.GiftBoxNot support format!");
			}
		}
		adapter.notifyDataSetChanged();
		updateSizeLabel();
		// Emptying the list this way closes the overlay.
		if (adapter.getCount() == 0) {
			close();
		}
	}

	public List<ContentEntry> getItems() {
		return adapter.getItems();
	}

	public void clearItems() {
		adapter.clearItems();
		updateSizeLabel();
		close();
	}

	// Computes the total size off the UI thread, then updates the title.
	private void updateSizeLabel() {
		// Skipped while no overlay is showing; the callback checks titleView again because the
		// overlay may close while the size is being computed.
		if (titleView != null) {
			TaskRunner.execute(new TaskRunner.Task() {
				private long totalSize;

				public void execute() {
					totalSize = adapter.getTotalSize();
				}

				public void callback(Exception e) {
					if (titleView != null) {
						titleView.setText(context.getString(R.string.share_content_sizeof_all_items,
								adapter.getCount(), SizeFormatter.format(totalSize)));
					}
				}

			});
		}
	}

	/**
	 * Each single media item or badge counts as one, each ShareSubGroup adds its child count, and
	 * other entries add nothing; e.g. a photo, a badge and a subgroup of 4 give 6.
	 */
	@Override
	public int countItems() {
		int count = 0;
		for (ContentEntry item : adapter.getItems()) {
			if (item instanceof MediaItem2) {
				count++;
				continue;
			}
			if(item instanceof GiftBadge) {
				count++;
				continue;
			}
			if (item instanceof ShareSubGroup) {
				BaseItem group = (BaseItem) item;
				count += group.getChildCount();
			}
		}
		return count;
	}
}
