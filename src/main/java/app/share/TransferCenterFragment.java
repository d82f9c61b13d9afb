/*
 * Shows the list of finished transfer tasks, with an optional progress header for unfinished ones,
 * and an edit mode for multi-select and delete. getPreviousFragment builds the first list through
 * TaskRunner.execute and registers downloadListener. Later events are posted to
 * onDownloadStateChanged and updateDownloadList, which patch the adapter in place. Selection is
 * held twice, as MessageStateHelper flags and in selectedItems; toggleSelection, popFromStack and
 * canSlideBack update both, then updateSelectionUi refreshes the bar and title. Deletion runs
 * confirmDelete then deleteDownloads, which drops rows at once and posts the record cleanup.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class TransferCenterFragment extends BaseFragment {
	
	private RecyclerView recyclerView;
	private View bottomBar;
	private TextView deleteView;
	private TextView selectAllView;

	private DownloadingAdapter adapter;
	private View editButton;
	private FootCountItem downloadedHeader;
	private ProgressHeaderItem progressHeader;
	private View emptyView;
	/**
	 * Mirrors the per-task flags kept in MessageStateHelper. Every path that changes a flag also
	 * adds or removes the task here, so the two stay in step.
	 */
	private List<ChatMessage> selectedItems = new LinkedList<>();
	private BaseTitleBar titleBar;
	/**
	 * Cached result of isAllSelected, recomputed only inside updateSelectionUi's posted callback;
	 * popFromStack reads it to choose between selecting and clearing everything.
	 */
	private boolean allSelected = false;
	/**
	 * True from enterEditMode until canSlideBack or deleteDownloads' posted callback resets it;
	 * canSlideBack uses it to decide whether a back gesture only leaves edit mode.
	 */
	private boolean inEditMode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_center_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitleBar(view);
		initList(view);
		getPreviousFragment();
	}

	@Override
	public void onDestroy() {
		TransTaskManager.getInstance().removeListener(downloadListener);
		super.onDestroy();
	}

	/**
	 * Returning true consumes the back gesture to leave edit mode; returning false lets the page
	 * close, after a back click is tracked.
	 */
	@Override
	public boolean canSlideBack() {
		if(inEditMode) {
			bottomBar.setVisibility(View.GONE);
			// Based on all adapter items, so a header or the trailing loading row alone keeps the
			// edit button visible.
			editButton.setVisibility(adapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
			inEditMode = false;
			adapter.setEditMode(false);
			// Flags live in MessageStateHelper, not in this list, so each must be reset before the
			// list is cleared or it would stay selected.
			for (ChatMessage task : selectedItems) {
				MessageStateHelper.setSelected(task, false);
			}
			selectedItems.clear();
			titleBar.setTitle(getString(R.string.prof_my_downloads));
			return true;
		} else {
			trackBack();
			return false;
		}
	}

	private void initTitleBar(View view) {
		titleBar = view.findViewById(R.id.title_bar);
		// The same pixel size is passed for width and height, so the edit icon is square.
		final int size = getResources().getDimensionPixelOffset(R.dimen.common_36);
		BaseTitleBar.IconItem iconItem = new BaseTitleBar.IconItem(getContext(), 
				R.drawable.title_icon_edit_normal, size, size);
		iconItem.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterEditMode();
			}
		});
		BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
				.showBack(true)
				.addRightItem(iconItem)
				.title(getString(R.string.prof_my_downloads))
				.backClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(getActivity() != null) {
							getActivity().onBackPressed();
						}
					}
				})
				.build();
		titleBar.setConfig(config);
		// Kept after setConfig so other methods can hide the icon in edit mode or when there is
		// nothing to edit.
		editButton = iconItem.getView();
	}

	private void initList(View view) {
		recyclerView = view.findViewById(R.id.downloaded_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new DownloadingAdapter(ImageCacheUtil.getRequestManagerFor(this));
		adapter.setItemClickListener(itemListener);
		recyclerView.setAdapter(adapter);

		bottomBar = view.findViewById(R.id.bottom);
		deleteView = view.findViewById(R.id.delete);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});

		selectAllView = view.findViewById(R.id.select_all);
		// The select-all label toggles between selecting every task and clearing them, through
		// popFromStack.
		selectAllView.setOnClickListener(this::onSelectAllClicked);
	}

	private void onSelectAllClicked(View unused) {
		popFromStack();
	}

	/**
	 * Selects or clears every task row depending on allSelected; headers and the loading row fail
	 * the instanceof check and are skipped. The contains checks keep selectedItems free of
	 * duplicates. Example: 3 tasks with 1 selected and allSelected false gives 3 flags set and
	 * selectedItems of size 3. notifyDataSetChanged redraws every row because any check box may
	 * change, and updateSelectionUi then recomputes allSelected for the next click.
	 */
	private void popFromStack() {
		if (allSelected) {
			for (ListItem item : adapter.getItems()) {
				if (item instanceof ChatMessage) {
					ChatMessage task = (ChatMessage) item;
					MessageStateHelper.setSelected(task, false);
					if (selectedItems.contains(task)) {
						selectedItems.remove(task);
					}
				}
			}
		} else {
			for (ListItem item : adapter.getItems()) {
				if (item instanceof ChatMessage) {
					ChatMessage task = (ChatMessage) item;
					MessageStateHelper.setSelected(task, true);
					if (!selectedItems.contains(task)) {
						selectedItems.add(task);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
		updateSelectionUi();
		// Grey delete label when nothing is selected, green otherwise.
		deleteView.setTextColor(getResources().getColor(selectedItems.isEmpty() ? R.color.common_textcolor_999999 :
				R.color.common_base_color_green));
	}

	/**
	 * Only a ViewGroup root gets the empty view; each call inflates and appends a new instance,
	 * and emptyView refers to the latest one.
	 */
	private void showEmptyView(View view) {
		if(view != null && view instanceof ViewGroup) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			ViewGroup parent = (ViewGroup) view;
			emptyView = inflater.inflate(R.layout.empty_layout, parent, false);
			((ImageView) emptyView.findViewById(R.id.img)).setBackgroundResource(R.drawable.no_task);
			((TextView) emptyView.findViewById(R.id.title)).setText(R.string.no_task_title);
			((TextView) emptyView.findViewById(R.id.subtitle)).setText(R.string.no_task_subtitle);
			emptyView.setVisibility(View.VISIBLE);
			parent.addView(emptyView);
		}
	}

	/**
	 * Builds the first list as [progress header?, downloaded header?, completed tasks..., loading
	 * row]. Example: 2 unfinished and 3 completed tasks give 7 items. downloadedHeader is created
	 * here, before the background work, so updateDownloadList can insert it later even when the
	 * list starts empty.
	 */
	private void getPreviousFragment() {
		downloadedHeader = new FootCountItem(getString(R.string.common_operate_downloaded));
		TaskRunner.execute(new TaskRunner.TaskCallback() {
			
			List<ListItem> items = new LinkedList<>();
			List<ChatMessage> downloads = new LinkedList<>();
			
			public void runInBackground() {
				downloads.addAll(TransTaskManager.getInstance().getCompletedTasks().values());
				Collections.sort(downloads, new ChatMessage.TimeComparator());
				items.addAll(downloads);

				if(!items.isEmpty()) {
					// Checked before the progress header is added, so items holds only completed
					// tasks here and the header appears only when there is at least one.
					items.add(0, downloadedHeader);
				}
				
				List<ChatMessage> legacyColor = getLegacyColor();
				
				if(!legacyColor.isEmpty()) {
					ChatMessage task = legacyColor.get(0);
					// The header shows element 0 of getLegacyColor's reversed order together with
					// the total count of unfinished tasks.
					progressHeader = new ProgressHeaderItem().setTask(task).setCount(legacyColor.size());
					items.add(0, progressHeader);
				}

				// Registered only after the snapshot above is taken; onDestroy removes it.
				TransTaskManager.getInstance().addListener(downloadListener);
			}
			
			public void onComplete(Exception error) {
				// Depends on completed tasks only; a list holding just the progress header keeps
				// the edit button hidden.
				editButton.setVisibility(downloads.isEmpty() ? View.GONE : View.VISIBLE);
				// Tested before the loading row is appended, so the empty view appears only when
				// there are neither completed nor unfinished tasks.
				if(items.isEmpty()) {
					showEmptyView(getView());	
				}
				items.add(items.size(), new LoadingItem());
				adapter.setItems(items);
				LinkedHashMap<String, String> map = new LinkedHashMap<>();
				map.put("portal", getPreviousTitle());
				Tracker.showVe(PathBuilder.createFrom("/TransferCenter").append("/0").append("/0").build(), null, map);
			}
		});
	}

	/**
	 * Snapshot of getTaskMap(false) sorted by TimeComparator and then reversed, the opposite order
	 * of the completed list; element 0 feeds the progress header in both getPreviousFragment and
	 * updateDownloadList.
	 */
	private List<ChatMessage> getLegacyColor() {
		List<ChatMessage> legacyColor = new LinkedList<>();
		legacyColor.addAll(TransTaskManager.getInstance().getTaskMap(false).values());
		Collections.sort(legacyColor, new ChatMessage.TimeComparator());
		Collections.reverse(legacyColor);
		return legacyColor;
	}

	private ItemListener<ListItem> itemListener = new ItemListener<ListItem>() {
		@Override
		public void onItemClick(ListItem item) {
			openItem(item);
		}

		@Override
		public void onItemSelect(ListItem item) {
			toggleSelection(item);
		}

		@Override
		public void onItemAction(ListItem item, View actionView) {
			showItemMenu(item, actionView);
			trackMore();
		}
	};

	private TransListener downloadListener = new TransListener() {
		@Override
		public void onChange(final TransListener.EventType type, final ChatMessage download, int position) {
			// Null and queued tasks are dropped before anything is posted.
			if(download == null || download.isQueued()) {
				return;
			}

			TaskRunner.post(new TaskRunner.TaskCallback2() {
				@Override
				public void onComplete(Exception error) {
					onDownloadStateChanged(type, download);
				}
			});
		}
	};

	/**
	 * PROGRESS and PAUSED only redraw the header row, FAILED changes nothing, and every other
	 * event type goes through updateDownloadList.
	 */
	private void onDownloadStateChanged(TransListener.EventType type, ChatMessage download) {
		switch (type) {
			case PROGRESS:
			case PAUSED:
				if(progressHeader != null) {
					adapter.refreshItem(progressHeader, recyclerView);
				}
				break;

			case FAILED:
				break;

			default:
				updateDownloadList(type, download);
				break;
		}
	}

	/**
	 * The three branches keep the progress header in step with unfinished tasks: removed when none
	 * remain, inserted at 0 when the first appears, otherwise given the new first task and count.
	 * For a non-queued FINISHED event, the finished task is then inserted below the headers.
	 */
	private void updateDownloadList(TransListener.EventType type, ChatMessage download) {
		List<ChatMessage> legacyColor = getLegacyColor();

		if(legacyColor.isEmpty() && progressHeader != null) {
			adapter.removeItem(progressHeader);
			progressHeader = null;
		} else if(!legacyColor.isEmpty() && progressHeader == null) {
			ChatMessage task = legacyColor.get(0);
			progressHeader = new ProgressHeaderItem().setTask(task).setCount(legacyColor.size());
			adapter.addItem(progressHeader, 0);
		} else if(!legacyColor.isEmpty() && progressHeader != null) {
			progressHeader.setTask(legacyColor.get(0)).setCount(legacyColor.size());
			adapter.refreshItem(progressHeader, recyclerView);
		}

		if(type == TransListener.EventType.FINISHED && !download.isQueued()) {
			int finishedCount = TransTaskManager.getInstance().getCompletedTasks().size();
			// A count of 1 means this is the first completed task, so the downloaded header is
			// inserted too. Example: with a progress header, the header goes to 1 and the task to
			// 2; without one, to 0 and 1.
			if(finishedCount == 1) {
				adapter.addItem(downloadedHeader, progressHeader == null ? 0 : 1);
			}
			// Insert the finished download right below the headers
			adapter.addItem(download, progressHeader != null ? 2 : 1);
		}
		// Counts headers and the loading row as well, so this can differ from the check in
		// getPreviousFragment.
		editButton.setVisibility(adapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Flips the task's flag and mirrors the change in selectedItems; header and loading rows are
	 * ignored.
	 */
	private void toggleSelection(ListItem item) {
		if(!(item instanceof ChatMessage)) {
			return;
		}
		ChatMessage task = (ChatMessage) item;
		boolean selected = !MessageStateHelper.isSelected(task);
		MessageStateHelper.setSelected(task, selected);
		if(selected) {
			selectedItems.add(task);
		} else {
			selectedItems.remove(task);
		}
		updateSelectionUi();
		deleteView.setTextColor(getResources().getColor(selectedItems.isEmpty() ? R.color.common_textcolor_999999 :
				R.color.common_base_color_green));
	}

	/**
	 * Posted, so allSelected and the labels change after the caller returns. Delete is enabled
	 * only with a selection, and the title shows the selected count via the select_title format.
	 */
	private void updateSelectionUi() {
		TaskRunner.post(new TaskRunner.TaskCallback2() {
			public void onComplete(Exception error) {
				bottomBar.findViewById(R.id.delete).setEnabled(!selectedItems.isEmpty());
				allSelected = isAllSelected();
				selectAllView.setText(getResources().getString(!allSelected ? R.string.content_select_all_caps : R
						.string.content_cancel_select_caps));
				titleBar.setTitle(getString(R.string.select_title, selectedItems.size()));
			}
		});
	}

	/**
	 * Checks the flags of every completed task rather than comparing sizes, so a task missing from
	 * the adapter still counts. An empty selection returns false first; with selected items but no
	 * completed tasks the loop never runs and the result is true.
	 */
	private boolean isAllSelected() {
		if(selectedItems.isEmpty()) {
			return false;
		}


		boolean all = true;
		List<ChatMessage> tasks = new ArrayList<>(TransTaskManager.getInstance().getCompletedTasks().values());
		for (ChatMessage task : tasks) {
			if(!MessageStateHelper.isSelected(task)) {
				all = false;
				break;
			}
		}
		
		return all;
	}

	/**
	 * On confirm, the dialog's checkbox state becomes deleteFile for deleteDownloads; cancelling
	 * keeps the selection and edit mode unchanged.
	 */
	private void confirmDelete(final List<ChatMessage> items) {
		final ConfirmDialogFragment2 dialog = new ConfirmDialogFragment2();
		dialog.setButtonListener(new BaseDialogFragment2.ButtonListener() {

			@Override
			public void onConfirm() {
				deleteDownloads(items, dialog.isChecked());
			}

			public void onCancelled() {

			}

		});
		Bundle args = new Bundle();
		args.putString("msg", getString(R.string.download_delete_title));
		args.putString("ok_button", getString(R.string.common_operate_ok_caps));
		args.putString("cancel_button", getString(R.string.common_operate_cancel_caps));
		args.putBoolean("show_checkbox", true);
		args.putInt("checkbox_img_res", R.drawable.video_addview_selector);
		args.putString("checkbox_text", getString(R.string.download_delete_check));
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), "");
	}

	/**
	 * Rows and manager entries go first so they vanish at once; selectedItems is cleared before
	 * the first posted callback, so the delete label turns grey there. That callback shows the
	 * empty view when no completed task remains. The second post deletes the records and resets
	 * the flags. items is always a separate list, a copy or a one-element list, so clearing
	 * selectedItems does not empty it.
	 */
	private void deleteDownloads(final List<ChatMessage> items, final boolean deleteFile) {
		
		for (ChatMessage item : items) {
			adapter.removeItem(item);
			TransTaskManager.getInstance().removeTask(item);
		}
		
		selectedItems.clear();
		TaskRunner.post(new TaskRunner.TaskCallback2() {
			@Override
			public void onComplete(Exception error) {
				if(TransTaskManager.getInstance().getCompletedTasks().isEmpty()) {
					adapter.removeItem(downloadedHeader);
					showEmptyView(getView());
					editButton.setVisibility(View.GONE);
				} else {
					editButton.setVisibility(View.VISIBLE);
				}
				deleteView.setTextColor(getResources().getColor(selectedItems.isEmpty() ? R.color
						.common_textcolor_999999 : R.color.common_base_color_green));
				bottomBar.setVisibility(View.GONE);
				inEditMode = false;
				adapter.setEditMode(false);
				titleBar.setTitle(getString(R.string.prof_my_downloads));
			}
		});

		TaskRunner.post(new Runnable() {
			@Override
			public void run() {
				for (ChatMessage item : items) {
					deleteDownload(item, deleteFile);
					MessageStateHelper.setSelected(item, false);
					// Then its transfer is taken out of the engine (saveTask removes it), so a running one stops.
					TransTaskManager.getInstance().saveTask(item);
				}
			}
		});
	}

	/**
	 * The deleteFile flag from the dialog is passed on to the record deletion, then the session is
	 * refreshed from the server for this message.
	 */
	private void deleteDownload(ChatMessage item, boolean deleteFile) {
		FileRecordManager.getInstance().deleteRecord(item, deleteFile);
		SessionManager.getInstance().refreshFromServer(item);
	}

	/**
	 * updateSelectionUi replaces the page title with the selected count and sets the select-all
	 * label.
	 */
	private void enterEditMode() {
		trackEdit();
		inEditMode = true;
		adapter.setEditMode(true);
		bottomBar.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.GONE);
		updateSelectionUi();
	}

	private void deleteSelected() {
		// A copy, because deleteDownloads clears selectedItems while it still iterates this list.
		confirmDelete(new ArrayList<>(selectedItems));
		trackDelete();
	}

	/**
	 * Task rows open through the page router; the progress header opens DownloadingFragment; other
	 * rows do nothing.
	 */
	private void openItem(ListItem item) {
		if(item instanceof ChatMessage) {
			ChatMessage download = (ChatMessage) item;
			PageRouterHolder.getRouter().openGroupProfilePage(getContext(), download);
		} else if(item instanceof ProgressHeaderItem) {
			CommonActivity.startWithFragment(getActivity(), new DownloadingFragment());
			trackTransferring();
		}
	}

	/**
	 * Popup for one task row with forward and delete; other row types get no menu.
	 */
	private void showItemMenu(ListItem item, View anchorView) {
		if(!(item instanceof ChatMessage)) {
			return;
		}

		final ChatMessage download = (ChatMessage) item;
		View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.download_item_popup, null);
		final AnchoredPopupWindow popup = new AnchoredPopupWindow(menuView, anchorView);

		TextView playView = menuView.findViewById(R.id.popup_play);
		playView.setText(R.string.common_operate_play);
		playView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				openItem(download);
				trackPlay();
			}
		});
		// The play entry is hidden, although its click listener is still attached.
		playView.setVisibility(View.GONE);

		TextView forwardView = menuView.findViewById(R.id.popup_send);
		forwardView.setText(R.string.common_operate_forward);
		forwardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				PageRouterHolder.getRouter().openGroupInfoPage(getActivity(), download);
				trackForward();
			}
		});

		TextView deleteView = menuView.findViewById(R.id.popup_delete);
		deleteView.setText(R.string.common_operate_delete);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				List<ChatMessage> downloads = new LinkedList<>();
				downloads.add(download);
				// A single-task delete goes through the same confirm dialog and deletion path as
				// edit mode.
				confirmDelete(downloads);
				trackDeleteMore();
			}
		});

		popup.showBelow(DensityUtils.toPx(anchorView.getContext(), 0.0F),-DensityUtils.toPx(anchorView.getContext(), 40.0F));
	}

	@Override
	public String getTitle() {
		return "transfer_center";
	}
	
	/**
	 * Click paths below take the form /TransferCenter/<action>/0; the popup helpers instead pass
	 * /TransferCenter/More and the entry name to clickPopup.
	 */
	private void trackEdit(){
		Tracker.clickVe(PathBuilder.createFrom("/TransferCenter").append("/Edit").append("/0").build());
	}

	private void trackBack(){
		Tracker.clickVe(PathBuilder.createFrom("/TransferCenter").append("/Back").append("/0").build());
	}

	private void trackDelete(){
		Tracker.clickVe(PathBuilder.createFrom("/TransferCenter").append("/Delete").append("/0").build());
	}
	private void trackMore(){
		Tracker.clickVe(PathBuilder.createFrom("/TransferCenter").append("/More").append("/0").build());
	}

	private void trackForward(){
		Tracker.clickPopup(PathBuilder.createFrom("/TransferCenter").append("/More").build(), "/Forward");
	}

	private void trackPlay(){
		Tracker.clickPopup(PathBuilder.createFrom("/TransferCenter").append("/More").build(), "/Play");
	}

	private void trackDeleteMore(){
		Tracker.clickPopup(PathBuilder.createFrom("/TransferCenter").append("/More").build(), "/Delete");
	}

	private void trackTransferring(){
		Tracker.clickVe(PathBuilder.createFrom("/TransferCenter").append("/Transferring").append("/0").build());
	}
}
