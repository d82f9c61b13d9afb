/*
 * Shows the transfer tasks from TransTaskManager and lets the user start, pause, open or delete
 * them one at a time or all at once, while transfer events keep the rows current. onViewCreated
 * builds the title bar and list, loads a newest-first snapshot in the background and registers
 * downloadListener; onDestroyView releases the rows and unregisters it. Edit mode is entered from
 * the title-bar icon and left by a back press or a finished delete. Selection lives both in
 * selectedItems and in a per-message flag kept by MessageStateHelper, and every path that changes
 * one also changes the other.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class DownloadingFragment extends BaseFragment {

    private TextView deleteButton;
    /**
     * Title-bar edit icon; hidden while in edit mode, and hidden on leaving it when there is
     * nothing left to edit.
     */
    private View editButton;
    /**
     * True from enterEditMode until a back press or a finished delete; canSlideBack uses it to
     * consume the first back press.
     */
    private boolean editMode;
    private BaseTitleBar titleBar;
    private RecyclerView downloadList;
    private DownloadAdapter adapter;
    private Button startButton;
    private Button pauseButton;
    private View bottomLayout;
    private TextView selectAllButton;
    /**
     * Result of isAllSelected from the last refreshSelectionState; decides whether the select-all
     * button selects every row or clears them.
     */
    private boolean allSelected = false;

    /**
     * Mirrors the MessageStateHelper selected flag; toggleAllSelection checks contains before
     * adding so a message appears at most once from that path.
     */
    private List<ChatMessage> selectedItems = new LinkedList<>();

    /**
     * Row taps open the message; selection taps flip its selected state.
     */
    private ItemListener<ListItem> itemListener = new ItemListener<ListItem>() {
        @Override
        public void onItemClick(ListItem item) {
            openItem(item);
        }

        @Override
        public void onItemSelect(ListItem item) {
            toggleItemSelection(item);
        }
    };

    /**
     * onShowMenu builds its popup inside a TaskRunner.postToUiThread callback rather than directly
     * in the click call.
     */
    private ItemActionListener<ListItem> operationListener = new ItemActionListener<ListItem>() {
        @Override
        public void onStart(ListItem item) {
            startItem(item);
        }

        @Override
        public void onPause(ListItem item) {
            pauseItem(item);
        }

        @Override
        public void onShowMenu(final ListItem item, final View view) {
            TaskRunner.postToUiThread(new TaskRunner.TaskCallback() {
                @Override
                public void onComplete(Exception e) {
                    showItemMenu(item, view);
                }
            });
        }
    };

    /**
     * Events for null messages, or for messages whose isQueued() is true at arrival, are dropped;
     * the rest are handed to onDownloadStateChanged on the UI thread, because Android views and
     * the adapter may only be touched there.
     */
    private TransListener downloadListener = new TransListener() {
        @Override
        public void onChange(final TransListener.EventType state, final ChatMessage message, final int changedPos) {
            if (message == null || message.isQueued()) {
                return;
            }

            TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                @Override
                public void onComplete(Exception e) {
                    onDownloadStateChanged(state, message, changedPos);
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download_center_downloading_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initViews(view);
        loadDownloads();
        TransTaskManager.getInstance().addListener(downloadListener);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            for (ChatMessage m : TransTaskManager.getInstance().getAllTasks().values()) {
                adapter.releaseItem(downloadList, m);
            }
        }
        TransTaskManager.getInstance().removeListener(downloadListener);
        super.onDestroyView();
    }

    @Override
    public boolean canSlideBack() {
        if (editMode) {
            bottomLayout.setVisibility(View.GONE);
            // The edit icon comes back only when the adapter still has rows.
            editButton.setVisibility(adapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
            editMode = false;
            adapter.setEditMode(false);

            for (ChatMessage msg : selectedItems) {
                MessageStateHelper.setSelected(msg, false);
            }
            selectedItems.clear();
            deleteButton.setTextColor(getResources().getColor(R.color.common_textcolor_999999));
            titleBar.setTitle(getString(R.string.common_content_downloading));
            return true;
        }

        trackBackClick();
        return false;
    }

    private void initTitleBar(View container) {
        titleBar = (BaseTitleBar) container.findViewById(R.id.title_bar);
        // The icon is square, both sides taken from the common_36 dimension.
        int size = getResources().getDimensionPixelOffset(R.dimen.common_36);
        BaseTitleBar.IconItem rightView = new BaseTitleBar.IconItem(getContext(),
                R.drawable.title_icon_edit_normal, size, size);
        rightView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });

        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true).addRightItem(rightView)
                .title(getString(R.string.common_content_downloading))
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is null once the fragment is detached, so the back action
                        // is skipped then.
                        if(getActivity()!=null){
                            getActivity().onBackPressed();
                        }
                    }
                }).build();
        titleBar.setConfig(config);
        // Kept so edit mode can hide and show the icon.
        editButton = rightView.getView();
    }

    private void initViews(View top) {
        // The adapter's image loads are tied to this fragment through ImageCacheUtil; the same two
        // listeners serve every row.
        downloadList = (RecyclerView) top.findViewById(R.id.downloaded_list);
        downloadList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DownloadAdapter(ImageCacheUtil.getRequestManagerFor(this));
        adapter.setItemClickListener(itemListener);
        adapter.setItemActionListener(operationListener);
        downloadList.setAdapter(adapter);

        pauseButton = (Button) top.findViewById(R.id.pause_btn);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseAll();
            }
        });

        startButton = (Button) top.findViewById(R.id.start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAll();
            }
        });

        bottomLayout = top.findViewById(R.id.bottom);
        deleteButton = (TextView) top.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        selectAllButton = (TextView) top.findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(this::onSelectAllClick);
        trackPageView();
    }

    private void onSelectAllClick(View view) {
        toggleAllSelection();
    }

    /**
     * Selects or clears every ChatMessage row in the adapter depending on allSelected; other rows,
     * such as the LoadingItem footer, are skipped. The contains checks keep selectedItems free of
     * duplicates. refreshSelectionState later sets the button text again from isAllSelected.
     */
    private void toggleAllSelection() {
        if (!allSelected) {
            ChatMessage message;
            selectAllButton.setText(getResources().getString(R.string.content_cancel_select_caps));
            for (ListItem item : adapter.getItems()) {
                if (!(item instanceof ChatMessage)) {
                    continue;
                }

                message = (ChatMessage) item;
                MessageStateHelper.setSelected(message, true);

                if (!selectedItems.contains(message)) {
                    selectedItems.add(message);
                }
            }
        } else {
            ChatMessage message;
            for (ListItem item : adapter.getItems()) {
                if (!(item instanceof ChatMessage)) {
                    continue;
                }

                message = (ChatMessage) item;
                MessageStateHelper.setSelected(message, false);

                if (selectedItems.contains(message)) {
                    selectedItems.remove(message);
                }
            }
        }

        // Flags changed on many rows at once, so the whole list is redrawn.
        adapter.notifyDataSetChanged();
        refreshSelectionState();
        // Grey when nothing is selected, green otherwise.
        deleteButton.setTextColor(getResources().getColor(selectedItems.isEmpty() ? R.color
                .common_textcolor_999999 : R.color.common_base_color_green));
    }

    private void loadDownloads() {
        // Builds the list off the UI thread from getTaskMap(false) and hands it to the adapter in
        // onComplete. Sorting with TimeComparator and then reversing gives the opposite order,
        // e.g. tasks the comparator puts as A, B, C are shown as C, B, A.
        TaskRunner.runInBackground(new TaskRunner.BackgroundTask() {
            List<ListItem> entries = new LinkedList<>();
            // The copy given to the adapter; entries is used only while building.
            List<ListItem> snapshot = new LinkedList<>();

            @Override
            public void doInBackground() {
                List<ChatMessage> allDownloads = new ArrayList<>(TransTaskManager.getInstance()
                        .getTaskMap(false).values());

                Collections.sort(allDownloads, new ChatMessage.TimeComparator());
                Collections.reverse(allDownloads);
                entries.addAll(allDownloads);
                // Footer item after a non-empty list
                if (!entries.isEmpty()) {
                    // onDownloadStateChanged relies on this footer being the last row when it
                    // inserts new rows; an empty map gives an empty list with no footer.
                    entries.add(entries.size(), new LoadingItem());
                }

                snapshot.addAll(entries);
            }

            @Override
            public void onComplete(Exception e) {
                adapter.setItems(snapshot);
            }
        });
    }

    private void startAll() {
        // A second press within 3000 ms is ignored. Every task in getAllTasks gets its own named
        // TaskRunner.submit job, not only the rows shown.
        if (ViewUtils.isFastClick(startButton, 3000L)) {
            return;
        }

        for (final ChatMessage message : TransTaskManager.getInstance().getAllTasks().values()) {
            TaskRunner.submit(new TaskRunner.NamedTask("start trans msg: " + message.getMessageId()) {

                @Override
                public void doWork() {
                    TaskStarter.processIncoming(message);
                }
            });
        }

        trackStartAllClick();
    }

    private void pauseAll() {
        // Same 3000 ms guard and one job per task as startAll, but each job suspends the message
        // through TransferTaskManager.
        if (ViewUtils.isFastClick(pauseButton, 3000L)) {
            return;
        }

        for (final ChatMessage message : TransTaskManager.getInstance().getAllTasks().values()) {
            TaskRunner.submit(new TaskRunner.NamedTask("stop trans msg: " + message.getMessageId()) {

                @Override
                public void doWork() {
                    TransferTaskManager.getInstance().suspend(message);
                }
            });
        }

        trackPauseAllClick();
    }

    private void deleteSelected() {
        // Copies the selection so the list the dialog deletes is fixed at press time; the click is
        // tracked whether or not the user confirms.
        List<ChatMessage> targets = new ArrayList<>(selectedItems);
        confirmDelete(targets);

        trackDeleteClick();
    }

    private void enterEditMode() {
        // Shows the bottom bar and hides the edit icon; refreshSelectionState then puts the
        // selected count in the title, e.g. 0 when entering with nothing selected.
        editMode = true;
        adapter.setEditMode(true);

        bottomLayout.setVisibility(View.VISIBLE);

        editButton.setVisibility(View.GONE);
        refreshSelectionState();

        trackEditClick();
    }

    private void openItem(ListItem item) {
        // Non-message rows such as the footer do nothing when tapped.
        if (!(item instanceof ChatMessage)) {
            return;
        }
        final ChatMessage message = (ChatMessage) item;
        PageRouterHolder.getRouter().openGroupProfilePage(getContext(), message);
    }

    private void startItem(ListItem item) {
        // Single-row form of startAll, without the fast-click guard.
        if (!(item instanceof ChatMessage)) {
            return;
        }
        final ChatMessage message = (ChatMessage) item;
        TaskRunner.submit(new TaskRunner.NamedTask("start trans msg: " + message.getMessageId()) {

            @Override
            public void doWork() {
                TaskStarter.processIncoming(message);
            }
        });
        trackStartClick();
    }

    private void pauseItem(ListItem item) {
        // Single-row form of pauseAll, without the fast-click guard.
        if (!(item instanceof ChatMessage)) {
            return;
        }

        final ChatMessage message = (ChatMessage) item;
        TaskRunner.submit(new TaskRunner.NamedTask("stop trans msg: " + message.getMessageId()) {

            @Override
            public void doWork() {
                TransferTaskManager.getInstance().suspend(message);
            }
        });

        trackPauseClick();
    }

    private void toggleItemSelection(ListItem item) {
        // Flips the stored flag and mirrors it in selectedItems; the delete button turns green
        // with at least one selection and grey with none.
        if (!(item instanceof ChatMessage)) {
            return;
        }

        ChatMessage message = (ChatMessage) item;
        boolean nextSelectState = !MessageStateHelper.isSelected(message);
        MessageStateHelper.setSelected(message, nextSelectState);

        if (nextSelectState) {
            selectedItems.add(message);
        } else {
            selectedItems.remove(message);
        }

        refreshSelectionState();
        deleteButton.setTextColor(getResources().getColor(selectedItems.isEmpty() ? R.color
                .common_textcolor_999999 : R.color.common_base_color_green));
    }

    private void onDownloadStateChanged(TransListener.EventType state, ChatMessage message, int changedPos) {
        // PROGRESS redraws only rows whose state isActive(); FINISHED removes the row only when
        // isStoppedManually() and records a success; FAILED records a failure; PAUSED redraws.
        // STARTED inserts the row: a queued message goes to index 0 when it is the only queued
        // task, otherwise index 1; other messages go just above the footer.
        AttachState attachState = message.getTranStatus();

        switch (state) {
            case PROGRESS:
                if (attachState.isActive()) {
                    adapter.refreshItem(message, downloadList);
                }
                break;

            case FINISHED:
                if (attachState.isStoppedManually()) {
                    adapter.removeItem(message);
                }
                trackDownloadResult(message.isQueued(), true);
                break;

            case FAILED:
                trackDownloadResult(message.isQueued(), false);
                break;

            case STARTED: {
                if (message.isQueued()) {
                    if (TransTaskManager.getInstance().getTaskMap(message.isQueued())
                            .size() == 1) {
                        adapter.addItem(message, 0);
                    } else {
                        adapter.addItem(message, 1);
                    }
                } else {
                    // Before the list's last row when that is the LoadingItem footer.
                    int end = adapter.getItems().size();
                    // Example: three tasks plus the footer give a size of 4; the footer at index 3
                    // brings end down to 3, so the new row lands above it. Without a footer, end
                    // stays at the size and the row is appended.
                    if (end > 0 && adapter.getItems().get(end - 1) instanceof LoadingItem) {
                        end--;
                    }
                    if (TransTaskManager.getInstance().getTaskMap(message.isQueued())
                            .size() == 1) {
                        adapter.addItem(message, end);
                    } else {
                        adapter.addItem(message, end);
                    }
                }

                // Redraws the row just inserted so its started state shows.
                adapter.refreshItem(message, downloadList);
                break;
            }

            case PAUSED:
                adapter.refreshItem(message, downloadList);
                break;

            default:
                break;
        }
    }

    private void refreshSelectionState() {
        // Runs on the UI thread: delete is enabled only with a selection, allSelected and the
        // select-all label are recomputed, and the title shows the count, e.g. select_title
        // formatted with 3 when three items are selected.
        TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
            @Override
            public void onComplete(Exception e) {
                View delete = bottomLayout.findViewById(R.id.delete);
                delete.setEnabled(!selectedItems.isEmpty());

                allSelected = isAllSelected();
                selectAllButton.setText(getResources().getString(allSelected ? R.string.content_cancel_select_caps : R.string.content_select_all_caps));
                titleBar.setTitle(getString(R.string.select_title, selectedItems.size()));
            }
        });
    }

    private boolean isAllSelected() {
        // An empty selection never counts as all selected; otherwise it walks a copy of
        // getTaskMap(false) and stops at the first unselected message.
        if (selectedItems.isEmpty()) {
            return false;
        }

        boolean all = true;
        for (ChatMessage m : new ArrayList<>(
                TransTaskManager.getInstance().getTaskMap(false).values())) {
            if (!MessageStateHelper.isSelected(m)) {
                all = false;
                break;
            }
        }
        return all;
    }

    private void deleteItems(final List<ChatMessage> messages, final boolean deleteFile) {
        // Rows and tasks are removed at once on the calling thread; the background job then
        // deletes each file record, passing deleteFile through, calls refreshFromServer and clears
        // the flag, and onComplete leaves edit mode and resets the bar. Both callers pass true.
        for (ChatMessage m : messages) {
            adapter.removeItem(m);
            TransTaskManager.getInstance().removeTask(m);
        }

        TaskRunner.runInBackground(new TaskRunner.BackgroundTask() {
            @Override
            public void doInBackground() {
                for (ChatMessage m : messages) {
                    FileRecordManager.getInstance().deleteRecord(m, deleteFile);
                    SessionManager.getInstance().refreshFromServer(m);
                    MessageStateHelper.setSelected(m, false);
                }
            }

            @Override
            public void onComplete(Exception e) {
                selectedItems.clear();
                deleteButton.setTextColor(getResources().getColor(selectedItems.isEmpty() ? R.color
                        .common_textcolor_999999 : R.color.common_base_color_green));
                bottomLayout.setVisibility(View.GONE);
                // Visibility now follows whether the manager still holds any tasks.
                editButton.setVisibility(TransTaskManager.getInstance().getAllTasks().isEmpty() ?
                        View.GONE : View.VISIBLE);
                editMode = false;
                adapter.setEditMode(false);

                titleBar.setTitle(getString(R.string.prof_my_downloads));
            }
        });
        // Each removed message is also handed to saveTask in a TaskRunner.execute job.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                for (ChatMessage m : messages) {
                    TransTaskManager.getInstance().saveTask(m);
                }
            }
        });
    }

    private void confirmDelete(final List<ChatMessage> messages) {
        // Deletes only on confirm, and then with files; cancel does nothing. The message and
        // button labels go to the dialog as msg, ok_button and cancel_button arguments.
        ConfirmDialogFragment2 dialog = new ConfirmDialogFragment2();
        dialog.setButtonListener(new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {
                deleteItems(messages, true);
            }

            @Override
            public void onCancelled() {

            }
        });

        Bundle data = new Bundle();
        data.putString("msg", getString(R.string.download_delete_title));
        data.putString("ok_button", getString(R.string.common_operate_ok_caps));
        data.putString("cancel_button", getString(R.string.common_operate_cancel_caps));

        dialog.setArguments(data);
        dialog.show(getChildFragmentManager(), "");
    }

    private void showItemMenu(ListItem item, View opsView) {
        // Builds a one-entry popup anchored to the row's action view. Its delete skips the confirm
        // dialog and removes the file.
        if (!(item instanceof ChatMessage)) {
            return;
        }

        final ChatMessage message = (ChatMessage) item;
        View menu = LayoutInflater.from(getActivity()).inflate(
                R.layout.transfer_item_long_click, null);

        final AnchoredPopupWindow popup = new AnchoredPopupWindow(menu, opsView);
        TextView delete = (TextView) menu.findViewById(R.id.popup_delete);
        delete.setText(R.string.common_operate_delete);
        delete.setOnClickListener(v -> deleteFromMenu(message, popup, v));

        int screenWidth = StringUtils.getScreenWidth(AppContext.get());
        // The x argument is the screen width less common_200, e.g. 1080 − 600 = 480 pixels; the y
        // argument is common_48 negated.
        popup.showBelow(screenWidth - (int) getContext().getResources().getDimension(R.dimen.common_200), -(int) getContext().getResources().getDimension(R.dimen.common_48));
    }

    private void deleteFromMenu(ChatMessage message, AnchoredPopupWindow popup, View v) {
        // Wraps the single message in a list so it takes the same deleteItems path as a bulk
        // delete, then closes the popup.
        List<ChatMessage> targets = new ArrayList<>();
        targets.add(message);
        deleteItems(targets, true);
        popup.dismiss();
    }

    private void trackPageView() {
        // Each tracking helper below builds a three-segment event path and sends it as a show or
        // click event.
        Tracker.showVe(EventBuilder.of("/Transferring").append("/0").append("/0").build());
    }

    private void trackEditClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/Edit").append("/0").build());
    }

    private void trackBackClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/Back").append("/0").build());
    }

    private void trackDeleteClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/Delete").append("/0").build());
    }

    private void trackStartClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/Start").append("/0").build());
    }

    private void trackPauseClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/Pause").append("/0").build());
    }

    private void trackStartAllClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/StartAll").append("/0").build());
    }

    private void trackPauseAllClick() {
        Tracker.clickVe(EventBuilder.of("/TransferCenter").append("/Pauseall").append("/0").build());
    }

    private void trackDownloadResult(boolean queued, boolean success) {
        // Sends a status of success or fail under Transferring_SendingResult when queued is true,
        // and under Transferring_DownloadingResult otherwise.
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("status", success ? "success" : "fail");

        StatsReporter.onEvent(AppContext.get(),
                queued ? "Transferring_SendingResult" : "Transferring_DownloadingResult",
                data);
    }

    @Override
    public String getTitle() {
        return "/TransferCenter";
    }

}
