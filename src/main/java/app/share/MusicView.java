/*
 * Shows the device's music in four tabs: a flat indexed song list, plus expandable lists grouped
 * by artist, album and folder. startLoading inflates the view stub and creates the four adapters,
 * and must run before loadContent. loadContent registers a receiver for storage mount changes,
 * hands the ContentSource to the adapters and calls refresh. refresh loads and sorts the songs
 * through dispatchResult, applies them in onDone and then starts loadGroups, whose three tasks
 * each fill one grouped tab and enable its button. Items given through setPreSelectedItems are
 * moved to the front of each list and reported as selected; cancelLoad unregisters the receiver.
 */
package app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.IndexableListView;
import com.meldalia.imt.widget.PinnedExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicView extends LoadableContentView2 implements View.OnClickListener {
	
	private IndexableListView musicGrid;
	private PinnedExpandableListView folderList;
	private PinnedExpandableListView artistList;
	private PinnedExpandableListView albumList;
	private LinearLayout infoLayout;
	private View progressView;
	private View buttonsView;
	private TextView infoText;
	private int emptyResId;
	private LinearLayout allLayout;
	private LinearLayout folderLayout;
	private LinearLayout artistLayout;
	private LinearLayout albumLayout;
	private TextView allButton;
	private TextView folderButton;
	private TextView artistButton;
	private TextView albumButton;
	private Context context;
	/**
	 * Set by loadContent and cleared by cancelLoad; it prevents double registration of
	 * mediaReceiver and makes repeat loadContent calls return true without refreshing.
	 */
	private boolean mediaReceiverRegistered = false;
	private ContentSource container;
	/**
	 * The same list object is given to musicAdapter in startLoading; refresh refills it in place
	 * rather than replacing it.
	 */
	private List<MediaItem2> items;
	private List<BaseItem> folders;
	private List<BaseItem> artists;
	private List<BaseItem> albums;
	private MusicItemAdapter musicAdapter;
	private MusicExpandableAdapter folderAdapter;
	private MusicExpandableAdapter artistAdapter;
	private MusicExpandableAdapter albumAdapter;
	/**
	 * Loaded groups are kept and passed back to dataLoader.loadData on the next load; a failed
	 * group load resets its field to null.
	 */
	private BaseItem itemsGroup;
	private BaseItem folderGroup;
	private BaseItem artistGroup;
	private BaseItem albumGroup;
	/**
	 * Items to pin at the front of every list and select once loaded; null turns pinning off.
	 */
	private List<MediaItem2> preSelectedItems;
	/**
	 * 0 is all songs, 1 artists, 2 albums and 3 folders; onClick, selectTab, setContentViewVisible
	 * and onBackPressed share this numbering.
	 */
	private int currentTab = 0;
	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Either storage event reloads everything with reload set to true; refresh then shows
			// the unavailable-storage message if storage is gone.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				refresh(true, null);
			}
		}
		
	};

	public MusicView(Context context) {
		super(context);
		inflateStub(context);
	}
	
	private final void inflateStub(Context context) {
		this.context = context;
		inflate(context, R.layout.content_music_view_stub, this);
	}

	@Override
	public boolean startLoading(Context context) {
		// A ViewStub is replaced by its layout when inflated, so a second run would not find it;
		// mLoaded stops that.
		if (mLoaded) return false;
		mLoaded = true;
		ViewStub viewStub = (ViewStub)findViewById(R.id.content_music_view_stub);
		View view = viewStub.inflate();
		
		Drawable icon = IconMapper.getIconDrawable(this.context, MediaType.MUSIC);
		musicGrid = (IndexableListView)view.findViewById(R.id.music_grid);
		items = new ArrayList<MediaItem2>();
		// musicAdapter doubles as the scroll listener so the pinned header follows the first
		// visible row.
		musicAdapter = new MusicItemAdapter(context, items, icon);
		musicGrid.setAdapter(musicAdapter);
		musicGrid.setOnScrollListener(musicAdapter);
		musicGrid.setPinnedHeaderView(LayoutInflater.from(context).inflate(
                R.layout.content_music_list_header, musicGrid, false));
		
		folderList = (PinnedExpandableListView)view.findViewById(R.id.music_folder);
		folders = new ArrayList<BaseItem>();
		// The grouped adapters start empty; loadGroups later hands them their lists through
		// replaceItems.
		folderAdapter = new MusicExpandableAdapter(context, folderList, new ArrayList<BaseItem>(folders), icon);
		folderAdapter.setMode(2);
		folderList.setAdapter(folderAdapter);
		folderList.setVisibility(View.GONE);
		
		albumList = (PinnedExpandableListView)view.findViewById(R.id.music_album);
		albums = new ArrayList<BaseItem>();
		albumAdapter = new MusicExpandableAdapter(context, albumList, albums, icon);
		albumAdapter.setMode(2);
		albumList.setAdapter(albumAdapter);
		albumList.setVisibility(View.GONE);
		
		artistList = (PinnedExpandableListView)view.findViewById(R.id.music_artist);
		artists = new ArrayList<BaseItem>();
		artistAdapter = new MusicExpandableAdapter(context, artistList, new ArrayList<BaseItem>(artists), icon);
		artistAdapter.setMode(2);
		artistList.setAdapter(artistAdapter);
		artistList.setVisibility(View.GONE);
		
		infoLayout = (LinearLayout)view.findViewById(R.id.music_info);
		infoText = (TextView)view.findViewById(R.id.info_text);
		ViewUtils.setImage((ImageView)findViewById(R.id.info_icon), R.drawable.content_files_empty_icon);
		progressView = view.findViewById(R.id.music_progress);
		buttonsView = view.findViewById(R.id.music_buttons);
		allLayout = (LinearLayout)view.findViewById(R.id.music_all_layout);
		folderLayout = (LinearLayout)view.findViewById(R.id.music_folder_layout);
		artistLayout = (LinearLayout)view.findViewById(R.id.music_artist_layout);
		albumLayout = (LinearLayout)view.findViewById(R.id.music_album_layout);
		allLayout.setOnClickListener(this);
		folderLayout.setOnClickListener(this);
		artistLayout.setOnClickListener(this);
		albumLayout.setOnClickListener(this);
		allButton = (TextView)view.findViewById(R.id.music_all_button);
		folderButton = (TextView)view.findViewById(R.id.music_folder_button);
		artistButton = (TextView)view.findViewById(R.id.music_artist_button);
		albumButton = (TextView)view.findViewById(R.id.music_album_button);
		allButton.setClickable(false);
		folderButton.setClickable(false);
		artistButton.setClickable(false);
		albumButton.setClickable(false);
		// The three grouped tabs stay disabled until loadGroups has filled their adapters; the
		// all-songs tab works at once.
		folderLayout.setEnabled(false);
		artistLayout.setEnabled(false);
		albumLayout.setEnabled(false);
		
		// Every field above must be set before this call, as selectTab touches all four lists and
		// all tab views.
		selectTab(0);
		
		return true;
	}
	
	@Override
	public boolean loadContent(Context context, ContentSource container, 
			Runnable callback) {
		if (mediaReceiverRegistered) {
			return true;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Mount and unmount broadcasts carry a file: URI for the volume, and a filter with no data
		// scheme would not match them.
		filter.addDataScheme("file");
		context.registerReceiver(mediaReceiver, filter);
		mediaReceiverRegistered = true;
		// container must be stored before refresh, whose tasks read it.
		this.container = container;
		musicAdapter.setContentLoader(container);
		folderAdapter.setFolder(container);
		artistAdapter.setFolder(container);
		albumAdapter.setFolder(container);
		// refresh returns false, so a first call returns false; only a repeat call returns true.
		return refresh(false, callback);
	}
	
	@Override
	protected String getOperateContentPortal() {
		return "content_music";
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.music_all_layout:
			selectTab(0);
			break;
		case R.id.music_album_layout:
			selectTab(2);
			break;
		case R.id.music_artist_layout:
			selectTab(1);
			break;
		case R.id.music_folder_layout:
			selectTab(3);
			break;
		default:
			// Only the four tab layouts register this listener in startLoading.
			Preconditions.fail("impossible");
			break;
		}
	}
	
	public void setPreSelectedItems(List<MediaItem2> items) {
		preSelectedItems = items;
	}
	
	public void setEmptyRes(int res) {
		emptyResId = res;
	}
	
	@Override
	public void cancelLoad(Context context) {
		if (!mediaReceiverRegistered) {
			return ;
		}
		context.unregisterReceiver(mediaReceiver);
		mediaReceiverRegistered = false;
	}
	
	public boolean onBackPressed() {
		// Returning false lets the caller handle back: on the all-songs tab, while the info
		// message is shown, or when the grouped list is already at the top; otherwise the press is
		// consumed by scrolling back to the first group.
		if (currentTab == 0 || infoLayout.getVisibility() == View.VISIBLE) {
			return false;
		}
		if (currentTab == 2 && albumList != null && !albumList.isAtTop()) {
			albumList.scrollToGroup(0);
			return true;
		} else if (currentTab == 1 && artistList != null && !artistList.isAtTop()) {
			artistList.scrollToGroup(0);
			return true;
		} else if (currentTab == 3 && folderList != null && !folderList.isAtTop()) {
			folderList.scrollToGroup(0);
			return true;
		}
		return false;
	}
	
	private void selectTab(int tab) {
		currentTab = tab;
		// Clearing first leaves exactly one tab marked selected after the switch.
		clearTabSelection();
		switch (currentTab) {
		case 0:
			musicGrid.setVisibility(View.VISIBLE);
			folderList.setVisibility(View.GONE);
			artistList.setVisibility(View.GONE);
			albumList.setVisibility(View.GONE);
			allButton.setSelected(true);
			allLayout.setSelected(true);
			bindListView(musicGrid, musicAdapter);
			break;
		case 1:
			musicGrid.setVisibility(View.GONE);
			folderList.setVisibility(View.GONE);
			artistList.setVisibility(View.VISIBLE);
			albumList.setVisibility(View.GONE);
			artistButton.setSelected(true);
			artistLayout.setSelected(true);
			bindExpandableListView(artistList, artistAdapter, 1);
			break;
		case 2:
			musicGrid.setVisibility(View.GONE);
			folderList.setVisibility(View.GONE);
			artistList.setVisibility(View.GONE);
			albumList.setVisibility(View.VISIBLE);
			albumButton.setSelected(true);
			albumLayout.setSelected(true);
			bindExpandableListView(albumList, albumAdapter, 1);
			break;
		case 3:
			musicGrid.setVisibility(View.GONE);
			folderList.setVisibility(View.VISIBLE);
			artistList.setVisibility(View.GONE);
			albumList.setVisibility(View.GONE);
			folderButton.setSelected(true);
			folderLayout.setSelected(true);
			bindExpandableListView(folderList, folderAdapter, 1);
			break;
		default:
			break;
		}
	}
	
	private void setContentViewVisible(boolean visible) {
		if (!visible) {
			musicGrid.setVisibility(View.GONE);
			folderList.setVisibility(View.GONE);
			artistList.setVisibility(View.GONE);
			albumList.setVisibility(View.GONE);
			buttonsView.setVisibility(View.GONE);
			return ;
		}
		// musicAdapter.getCount adds one placeholder row, so 40 songs give 41 and the button shows
		// 40.
		allButton.setText(Integer.toString(
				musicAdapter.getCount() - 1));
		folderButton.setText(Integer.toString(
				folderAdapter.getGroupCount() - 2));
		albumButton.setText(Integer.toString(
				albumAdapter.getGroupCount() - 2));
		artistButton.setText(Integer.toString(
				artistAdapter.getGroupCount() - 2));
		buttonsView.setVisibility(View.VISIBLE);
		// Re-applies the current tab's list visibility after the hidden state, without touching
		// selection or rebinding.
		switch (currentTab) {
		case 0:
			musicGrid.setVisibility(View.VISIBLE);
			folderList.setVisibility(View.GONE);
			artistList.setVisibility(View.GONE);
			albumList.setVisibility(View.GONE);
			break;
		case 1:
			musicGrid.setVisibility(View.GONE);
			folderList.setVisibility(View.GONE);
			artistList.setVisibility(View.VISIBLE);
			albumList.setVisibility(View.GONE);
			break;
		case 2:
			musicGrid.setVisibility(View.GONE);
			folderList.setVisibility(View.GONE);
			artistList.setVisibility(View.GONE);
			albumList.setVisibility(View.VISIBLE);
			break;
		case 3:
			musicGrid.setVisibility(View.GONE);
			folderList.setVisibility(View.VISIBLE);
			artistList.setVisibility(View.GONE);
			albumList.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void clearTabSelection() {
		allButton.setSelected(false);
		folderButton.setSelected(false);
		artistButton.setSelected(false);
		albumButton.setSelected(false);
		allLayout.setSelected(false);
		folderLayout.setSelected(false);
		artistLayout.setSelected(false);
		albumLayout.setSelected(false);
	}
	
	/**
	 * Returns false; completion is signalled through callback, which runs after the views are
	 * updated and before the group loads start.
	 */
	public boolean refresh(final boolean reload, final Runnable callback) {
		dispatchResult(new TaskRunner.TaskCallback() {
			
			private Timer2 timer;
			private List<MediaItem2> sortItems;
			private boolean success = false;
			private List<MediaItem2> pinnedItems = new ArrayList<MediaItem2>();

			@Override
			public void execute() {
				timer = new Timer2("Timing.CL").start(
						"MusicView.refresh.execute: " + reload);
				try {
					// The previous itemsGroup is handed back in along with reload, and the result
					// replaces it.
					itemsGroup = dataLoader.loadData(container, itemsGroup, 
							"items", reload);
					timer.split("ContainerLoaded");
					sortItems = itemsGroup.getItems();
					// Sorting happens before pinning, so pre-selected songs end up ahead of the
					// sorted rest.
					Collections.sort(sortItems, ItemComparators.defaultComparator());
					timer.split("Collections.sort");
					if (preSelectedItems != null) {
						pinnedItems.addAll(pinPreSelected(sortItems));
					}
					success = true;
					// Marked loaded only after sorting and pinning succeed.
					container.markLoaded(context, MediaType.MUSIC, "items");
				} catch (LoadException e) {
					Logger.d("MusicView", e.toString());
					// A load failure leaves onDone an empty list, so the empty-music message shows
					// unless storage is unmounted.
					if (sortItems == null) {
						sortItems = new ArrayList<MediaItem2>();
					}
					sortItems.clear();
					success = false;
				}
			}

			@Override
			public void onDone(Exception e) {
				// The tracker gets the list before the pinned items are selected in it.
				selectionTracker.setItems(sortItems);
				if (pinnedItems != null && !pinnedItems.isEmpty() 
						&& selectionListener != null) {
					
					// Each pinned song is selected and reported to the listener with a null view;
					// without a listener the pins stay only preselected.
					for (MediaItem2 item: pinnedItems) {
						selectionTracker.select(item, true);
						selectionListener.onItemSelected(null, true, item);
					}
				}
				// Refills the list musicAdapter was built with, then tells it to redraw.
				items.clear();
				items.addAll(sortItems);
				musicAdapter.notifyDataSetChanged();
				// Unmounted storage takes priority over an empty list; an emptyResId of 0 means
				// the built-in empty-music text.
				if (!NumberFormatter.isExternalStorageMounted()) {
					setContentViewVisible(false);
					infoText.setText(R.string.content_sdcard_unavailable);
					infoLayout.setVisibility(View.VISIBLE);
				} else if (items.isEmpty()) {
					setContentViewVisible(false);
					infoText.setText(emptyResId == 0? R.string.content_no_local_music_info : emptyResId);
					infoLayout.setVisibility(View.VISIBLE);
				} else {
					setContentViewVisible(true);
					infoText.setText("");
					infoLayout.setVisibility(View.INVISIBLE);
				}
				progressView.setVisibility(View.GONE);
				if (callback != null) {
					callback.run();
				}
				timer.stop();
				// Group loads start only after the songs are shown, so the folder, album and
				// artist tabs fill in afterwards.
				loadGroups(reload);
				
				HashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("result", String.valueOf(success));
				params.put("timescope", NumberFormatter.formatDuration((float) (timer.getElapsed() / 1000L)));
				params.put("itemnum", NumberFormatter.formatCount(items.size()));
			}
			
		});
		return false;
	}
	
	/**
	 * Dispatches three independent tasks, one per grouped tab, that follow the same steps: load
	 * the group through dataLoader, build the child list with GroupBuilder and pin pre-selected
	 * songs inside each group. Then onDone either drops the group on failure, or selects the pins,
	 * replaces the adapter's items, enables the tab and refreshes the counts.
	 */
	private void loadGroups(final boolean reload) {
		dispatchResult(new TaskRunner.TaskCallback() {
			
			private List<MediaItem2> pinnedItems = new ArrayList<MediaItem2>();

			@Override
			public void execute() throws LoadException {
				// Each task writes only its own group and list fields, so one failing leaves the
				// other two untouched.
				folderGroup = dataLoader.loadData(container, folderGroup, "folders", reload);
				folders = GroupBuilder.buildFolders(context, folderGroup.getChildren());
				if (preSelectedItems != null) {
					for (BaseItem group: folders) {
						pinnedItems.addAll(pinPreSelected(group.getItems()));
					}
				}
			}

			@Override
			public void onDone(Exception e) {
				if (e != null) {
					// Dropping the group makes the next load start from null; the tab's enabled
					// state and adapter are left as they were.
					folderGroup = null;
					folders.clear();
				} else {
					if (pinnedItems != null && !pinnedItems.isEmpty() 
							&& selectionListener != null) {
						
						for (MediaItem2 item: pinnedItems) {
							selectionTracker.select(item, true);
							selectionListener.onItemSelected(null, true, item);
						}
					}
					folderAdapter.replaceItems(folders);
					// Enables the tab only once its data is in the adapter.
					folderLayout.setEnabled(true);
					// Refreshes the tab counts so they include this group's result, unless the info
					// message is shown.
					setContentViewVisible(infoLayout.getVisibility() != View.VISIBLE);
				}
			}
			
		});
		dispatchResult(new TaskRunner.TaskCallback() {
			
			private List<MediaItem2> pinnedItems = new ArrayList<MediaItem2>();

			@Override
			public void execute() throws LoadException {
				albumGroup = dataLoader.loadData(container, albumGroup, "albums", reload);
				albums = GroupBuilder.buildAlbums(context, albumGroup.getChildren());
				if (preSelectedItems != null) {
					for (BaseItem group: albums) {
						pinnedItems.addAll(pinPreSelected(group.getItems()));
					}
				}
			}

			@Override
			public void onDone(Exception e) {
				if (e != null) {
					albumGroup = null;
					albums.clear();
				} else {
					if (pinnedItems != null && !pinnedItems.isEmpty() 
							&& selectionListener != null) {
						
						for (MediaItem2 item: pinnedItems) {
							selectionTracker.select(item, true);
							selectionListener.onItemSelected(null, true, item);
						}
					}
					albumAdapter.replaceItems(albums);
					albumLayout.setEnabled(true);
					setContentViewVisible(infoLayout.getVisibility() != View.VISIBLE);
				}
			}
			
		});
		dispatchResult(new TaskRunner.TaskCallback() {
			
			private List<MediaItem2> pinnedItems = new ArrayList<MediaItem2>();

			@Override
			public void execute() throws LoadException {
				artistGroup = dataLoader.loadData(container, artistGroup, "artists", reload);
				artists = GroupBuilder.buildArtists(context, artistGroup.getChildren());
				if (preSelectedItems != null) {
					for (BaseItem group: artists) {
						pinnedItems.addAll(pinPreSelected(group.getItems()));
					}
				}
			}

			@Override
			public void onDone(Exception e) {
				if (e != null) {
					artistGroup = null;
					artists.clear();
				} else {
					if (pinnedItems != null && !pinnedItems.isEmpty() 
							&& selectionListener != null) {
						
						for (MediaItem2 item: pinnedItems) {
							selectionTracker.select(item, true);
							selectionListener.onItemSelected(null, true, item);
						}
					}
					artistAdapter.replaceItems(artists);
					artistLayout.setEnabled(true);
					setContentViewVisible(infoLayout.getVisibility() != View.VISIBLE);
				}
			}
			
		});
	}
	
	// moves the pre-selected items found in the list to its front and marks them
	private List<MediaItem2> pinPreSelected(List<MediaItem2> items) {
		List<MediaItem2> pinnedItems = new ArrayList<MediaItem2>();
		// With no pre-selection the list is left untouched and the result is empty.
		if (preSelectedItems == null) {
			return pinnedItems;
		}
		for (int i = 0; i < preSelectedItems.size(); i++) {
			for (MediaItem2 item : items) {
				// Both lists must hold MusicItem objects; matching uses equals, and the break pins
				// one list item per pre-selected entry.
				if (((MusicItem)preSelectedItems.get(i)).equals((MusicItem)item)) {
					pinnedItems.add(item);
					// preselect marks the item in the tracker before onDone selects it.
					selectionTracker.preselect(item, true);
					break;
				}
			}
		}
		// Pinned order follows preSelectedItems: [a, b, c] with pre-selected [c, a] gives pinned
		// [c, a] and the list [c, a, b]. removeAll drops every element equal to a pinned one, so
		// equal duplicates collapse to the pinned copy.
		if (!pinnedItems.isEmpty()) {
			items.removeAll(pinnedItems);
			items.addAll(0, pinnedItems);
		}
		return pinnedItems;
	}
	
}
