/*
 * Screen listing the transfer tasks held in TransTaskManager, grouped as sending and downloading
 * under header rows. It offers start and pause per item and for all items, an edit mode for
 * selecting and deleting, and event reporting. loadItems builds the first rows in a TaskRunner
 * task. After that, transferListener passes each TransListener event to onTransferChange, which
 * edits the DownloadAdapter rows in place. Selection is kept twice, as a flag per message in
 * MessageStateHelper and in selectedItems, and the selection code changes both. The listener is
 * added in onViewCreated and removed in onDestroyView.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class TransferCenterFragment2 extends BaseFragment {

    private TextView deleteText;
    private View editButton;
    /**
     * Set only inside the callback of updateSelectionUi from isAllSelected. toggleAllSelected
     * reads it to decide whether to clear or to select.
     */
    private boolean allSelected = false;
    /**
     * The same header instances are inserted, looked up with contains and removed later, so they
     * are created once per loadItems call and reused.
     */
    private FootCountItem sendingHeader;
    private FootCountItem downloadingHeader;
    private RecyclerView listView;
    private DownloadAdapter adapter;
    private BaseTitleBar titleBar;
    private Button pauseButton;
    private Button startButton;
    private View bottomBar;
    private TextView selectAllView;
    /**
     * Messages with the selected flag set, in selection order. Copied before deletion because
     * removeItems clears it.
     */
    private List<ChatMessage> selectedItems = new LinkedList<>();
    private boolean editMode;
    /**
     * Row taps open the item, and selection taps toggle it. Both ignore rows that are not
     * ChatMessage.
     */
    private ItemListener<ListItem> itemClickListener = new ItemListener<ListItem>() {

        @Override
        public void onItemClick(ListItem item) {
            openItem(item);
        }

        @Override
        public void onItemSelect(ListItem item) {
            toggleItemSelected(item);
        }
    };
    /**
     * onPause pauses the item and onStart starts it. onShowMenu shows the popup only from a
     * posted TaskRunner callback.
     */
    private ItemActionListener<ListItem> itemActionListener = new ItemActionListener() {
        @Override
        public void onPause(Object item) {
            onPause((ListItem) item);
        }

        @Override
        public void onShowMenu(Object item, View anchor) {
            onMore((ListItem) item, anchor);
        }

        @Override
        public void onStart(Object item) {
            onStart((ListItem) item);
        }

        public void onStart(ListItem item) {
            startItem(item);
        }

        public void onPause(ListItem item) {
            pauseItem(item);
        }

        public void onMore(ListItem item, View anchor) {
            TaskRunner.post(new TaskRunner.TaskCallback() {
                @Override
                public void onResult(Exception error) {
                    showItemMenu(item, anchor);
                }
            });
        }

    };
    /**
     * Every transfer event is handed to TaskRunner.execute, and onTransferChange runs inside that
     * callback rather than inside onChange itself.
     */
    private TransListener transferListener = new TransListener() {
        @Override
        public void onChange(final TransListener.EventType state, final ChatMessage message, final int progress) {
            TaskRunner.execute(new TaskRunner.TaskCallback() {
                @Override
                public void onResult(Exception error) {
                    onTransferChange(state, message, progress);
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
        // Row loading is started before the listener is added. Events that arrive in between edit
        // the adapter before setItems replaces its rows.
        loadItems();
        TransTaskManager.getInstance().addListener(transferListener);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Recycles the on-screen holder of every known task before the view goes away. Rows
            // that are not on screen are skipped by releaseItem.
            for (ChatMessage item : TransTaskManager.getInstance().getAllTasks().values()) {
                adapter.releaseItem(listView, item);
            }
        }

        TransTaskManager.getInstance().removeListener(transferListener);
        super.onDestroyView();
    }

    @Override
    public boolean canSlideBack() {
        // In edit mode, a back gesture leaves edit mode and is consumed by returning true.
        // Otherwise it is reported and allowed.
        if (editMode) {
            bottomBar.setVisibility(View.GONE);
            // The edit icon only returns when there are rows to edit.
            editButton.setVisibility(adapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
            editMode = false;
            adapter.setEditMode(false);

            // Flags are cleared while selectedItems still lists the messages, and only then is the
            // list emptied.
            for (ChatMessage item : selectedItems) {
                MessageStateHelper.setSelected(item, false);
            }

            selectedItems.clear();
            deleteText.setTextColor(getResources().getColor(R.color.common_textcolor_999999));
            titleBar.setTitle(getString(R.string.common_content_transferring));
            return true;
        }
        reportBackClick();
        return false;
    }

    private void initTitleBar(View parent) {
        titleBar = parent.findViewById(R.id.title_bar);
        final int size = getResources().getDimensionPixelOffset(R.dimen.common_36);
        BaseTitleBar.IconItem itemEdit = new BaseTitleBar.IconItem(
                getContext(), R.drawable.title_icon_edit_normal, size, size);
        itemEdit.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //enter edit mode
                enterEditMode();
            }
        });

        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true).addRightItem(itemEdit)
                .title(getString(R.string.common_content_transferring))
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                })
                .build();


        titleBar.setConfig(config);
        // Kept so edit mode can hide the icon and leaving edit mode can show it again.
        editButton = itemEdit.getView();
    }

    @Override
    public String getTitle() {
        return "/TransferCenter";
    }

    private void initViews(View parent) {
        listView = parent.findViewById(R.id.downloaded_list);
        final LinearLayoutManager mgr = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mgr);
        // The RequestManager is obtained for this fragment and passed to every image-loading
        // holder.
        adapter = new DownloadAdapter(ImageCacheUtil.getRequestManagerFor(this));
        adapter.setItemClickListener(itemClickListener);
        adapter.setItemActionListener(itemActionListener);
        listView.setAdapter(adapter);

        pauseButton = parent.findViewById(R.id.pause_btn);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseAll();
            }
        });

        startButton = parent.findViewById(R.id.start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAll();
            }
        });

        bottomBar = parent.findViewById(R.id.bottom);
        deleteText = parent.findViewById(R.id.delete);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });

        selectAllView = parent.findViewById(R.id.select_all);
        selectAllView.setOnClickListener(this::onSelectAllClick);
        reportPageView();
    }

    private void onSelectAllClick(View view) {
        toggleAllSelected();
    }

    private void toggleAllSelected() {
        if (allSelected) {
            // Only rows that are ChatMessage change. Headers, the LoadingItem footer and Post rows
            // are skipped.
            for (ListItem item : adapter.getItems()) {
                if (item instanceof ChatMessage) {
                    final ChatMessage message = (ChatMessage) item;
                    MessageStateHelper.setSelected(message, false);

                    if (selectedItems.contains(message)) {
                        selectedItems.remove(message);
                    }
                }
            }
        } else {
            for (ListItem item : adapter.getItems()) {
                if (item instanceof ChatMessage) {
                    final ChatMessage message = (ChatMessage) item;
                    MessageStateHelper.setSelected(message, true);
                    if (!selectedItems.contains(message)) {
                        selectedItems.add(message);
                    }
                }
            }
        }

        // A full rebind makes every holder show the new selected flags.
        adapter.notifyDataSetChanged();
        updateSelectionUi();
        deleteText.setTextColor(getResources().getColor(selectedItems.isEmpty() ? R.color.common_textcolor_999999 : R.color.common_base_color_green));
    }

    private void loadItems() {
        sendingHeader = new FootCountItem(getString(R.string.common_content_sending));
        downloadingHeader = new FootCountItem(getString(R.string.common_content_downloading));
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            List<ListItem> sending = new LinkedList<>();
            List<ListItem> downloading = new LinkedList<>();
            List<ListItem> all = new LinkedList<>();

            @Override
            public void compute() {
                // Sending tasks are sorted with TimeComparator and then reversed, so they appear
                // in the opposite of that comparator's order.
                ArrayList<ChatMessage> msgs = new ArrayList<>(TransTaskManager.getInstance().getTaskMap(true).values());
                Collections.sort(msgs, new ChatMessage.TimeComparator());
                Collections.reverse(msgs);
                sending.addAll(msgs);
                // A header is added only when its group has rows, so an empty group shows nothing.
                if (!sending.isEmpty()) {
                    sending.add(0, sendingHeader);
                }

                msgs = new ArrayList<>(TransTaskManager.getInstance().getTaskMap(false).values());
                Collections.sort(msgs, new ChatMessage.TimeComparator());
                Collections.reverse(msgs);
                downloading.addAll(msgs);
                // The LoadingItem footer goes after the last download. With no downloads it goes
                // after the last sending task. With neither, the list is empty: for example, two
                // sending tasks and no downloads give [sending header, s1, s2, LoadingItem].
                if (!downloading.isEmpty()) {
                    downloading.add(0, downloadingHeader);
                    downloading.add(downloading.size(), new LoadingItem());
                } else if (!sending.isEmpty()) {
                    sending.add(sending.size(), new LoadingItem());
                }

                // Sending rows always come before downloading rows, which the STARTED handling
                // relies on.
                all.addAll(sending);
                all.addAll(downloading);
            }

            @Override
            public void onResult(Exception error) {
                // Runs after compute and replaces all rows at once.
                adapter.setItems(all);
            }
        });
    }

    private void startAll() {

        // ViewUtils.isRapidClick with 3000 drops repeated taps on the button.
        if(ViewUtils.isRapidClick(startButton, 3000)){
            return;
        }

        // One named task is posted per task, so each message starts separately.
        for (final ChatMessage msg : TransTaskManager.getInstance().getAllTasks().values()) {

            TaskRunner.post(new TaskRunner.NamedTask("start trans msg: " + msg.getMessageId()) {
                @Override
                public void run() {
                    TaskStarter.processIncoming(msg);
                }
            });
        }
        reportStartAllClick();
    }

    private void pauseAll() {
        if (ViewUtils.isRapidClick(pauseButton, 3000)) {
            return;
        }
        for (final ChatMessage msg : TransTaskManager.getInstance().getAllTasks().values()) {
            TaskRunner.post(new TaskRunner.NamedTask("stop trans msg: " + msg.getMessageId()) {

                @Override
                public void run() {
                    // Pausing goes through TransferTaskManager.suspend, while starting goes
                    // through TaskStarter.processIncoming.
                    TransferTaskManager.getInstance().suspend(msg);
                }
            });
        }
        reportPauseAllClick();
    }

    private void deleteSelected() {

        // A copy is passed because removeItems clears selectedItems and later iterates its
        // argument in a background Runnable.
        confirmDelete(new ArrayList<>(selectedItems));
        reportDeleteClick();
    }

    private void enterEditMode() {
        editMode = true;
        // The current selection is kept. updateSelectionUi refreshes the bottom bar and the title
        // for it.
        adapter.setEditMode(true);
        bottomBar.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
        updateSelectionUi();
        reportEditClick();
    }

    private void openItem(ListItem item) {
        // Only ChatMessage rows open a page, and other row types are ignored.
        if (!(item instanceof ChatMessage)) {
            return;
        }

        final ChatMessage message = (ChatMessage) item;

        PageRouterHolder.getRouter().openGroupProfilePage(getContext(), message);
    }

    private void startItem(ListItem item) {
        if (!(item instanceof ChatMessage)) {
            return;
        }
        final ChatMessage message = (ChatMessage) item;
        TaskRunner.post(new TaskRunner.NamedTask("start trans msg: " + message.getMessageId()) {
            @Override
            public void run() {
                TaskStarter.processIncoming(message);
            }
        });
        reportStartClick();
    }

    private void pauseItem(ListItem item) {
        if (!(item instanceof ChatMessage)) {
            return;
        }
        final ChatMessage message = (ChatMessage) item;
        TaskRunner.post(new TaskRunner.NamedTask("stop trans msg: " + message.getMessageId()) {
            @Override
            public void run() {
                TransferTaskManager.getInstance().suspend(message);
            }
        });
        reportPauseClick();
    }

    private void toggleItemSelected(ListItem item) {
        if (!(item instanceof ChatMessage)) {
            return;
        }

        final ChatMessage message = (ChatMessage) item;
        // The new state is the inverse of the stored flag, so selectedItems only gains a message
        // that was unselected.
        final boolean selected = !MessageStateHelper.isSelected(message);

        MessageStateHelper.setSelected(message, selected);
        if (selected) {
            selectedItems.add(message);
        } else {
            selectedItems.remove(message);
        }
        updateSelectionUi();
        // The delete text turns green while anything is selected and grey when nothing is.
        deleteText.setTextColor(getResources().getColor(selectedItems.isEmpty() ? R.color.common_textcolor_999999 : R.color.common_base_color_green));
    }

    private void onTransferChange(TransListener.EventType state, ChatMessage message, int progress) {
        AttachState status = message.getTranStatus();
        switch (state) {
            case PROGRESS:
                // Progress redraws a row only while its status reports active.
                if (status.isActive()) {
                    adapter.refreshItem(message, listView);
                }
                break;
            case FINISHED:
                // The row is removed only when the task was stopped manually. Its header goes too
                // once TransTaskManager has no task of that kind left. The LoadingItem footer
                // stays.
                if (status.isStoppedManually()) {
                    adapter.removeItem(message);

                    if (TransTaskManager.getInstance().getTaskMap(message.isQueued()).isEmpty()) {
                        adapter.removeItem(message.isQueued() ? sendingHeader : downloadingHeader);
                    }
                }
                // A success result is reported for every FINISHED event, whether or not the row
                // was removed.
                reportResult(message.isQueued(),true);
                break;

            case FAILED: {
                // The row stays in the list, and its holder is redrawn in the failed state.
                adapter.refreshItem(message, listView);
                reportResult(message.isQueued(),false);
                break;
            }

            // Sending tasks are inserted at the top and downloads are appended at the end. While
            // the list has no header of the task's kind, that header is added too.
            // addItem skips rows already present, so a repeated STARTED adds nothing.
            case STARTED:
                if (message.isQueued()) {
                    // Index 1 is used when the header exists because the sending header is always
                    // row 0, as sending rows come first.
                    if (!adapter.getItems().contains(message.isQueued() ? sendingHeader : downloadingHeader)) {
                        adapter.addItem(message, 0);
                        adapter.addItem(message.isQueued() ? sendingHeader:downloadingHeader, 0);
                    }else {
                        adapter.addItem(message, 1);//header is in the first, + 1
                    }
                } else {
                    // Before the list's last row when that is the LoadingItem footer.
                    int end = adapter.getItems().size();
                    if (end > 0 && adapter.getItems().get(end - 1) instanceof LoadingItem) {
                        end--;
                    }
                    if (!adapter.getItems().contains(message.isQueued() ? sendingHeader : downloadingHeader)) {
                        // The header goes at end and end++ moves past it. For example, [sending
                        // header, m1, LoadingItem] gives end 2, so the download header goes at 2
                        // and the message at 3, just above the footer.
                        adapter.addItem(message.isQueued() ? sendingHeader:downloadingHeader, end++);
                        adapter.addItem(message, end);
                    }else {
                        adapter.addItem(message, end);
                    }
                }

                // Updates the holder of the new row if one is already attached.
                adapter.refreshItem(message, listView);
                break;
            // Other event types, including the REMOVED events sent by removeItems, have no case
            // here and change nothing.
            case PAUSED:
                adapter.refreshItem(message, listView);
                break;
        }
    }

    private void updateSelectionUi() {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onResult(Exception error) {
                // Delete is enabled only while something is selected. The title then shows the
                // selection count.
                bottomBar.findViewById(R.id.delete).setEnabled(!selectedItems.isEmpty());

                allSelected = isAllSelected();
                selectAllView.setText(getResources().getString(allSelected ? R.string.content_cancel_select_caps : R.string.content_select_all_caps));
                titleBar.setTitle(getString(R.string.select_title, selectedItems.size()));
            }
        });
    }

    /**
     * Compares against every task in TransTaskManager, not against the adapter rows. An empty
     * selection never counts as all selected, even when there are no tasks.
     */
    private boolean isAllSelected() {
        if (selectedItems.isEmpty()) {
            return false;
        }
        // Iterates a copy of the task values.
        for (final ChatMessage msg : new ArrayList<>(TransTaskManager.getInstance().getAllTasks().values())) {
            if (!MessageStateHelper.isSelected(msg)) {
                return false;
            }
        }
        return true;
    }

    private void removeItems(final List<ChatMessage> items, final boolean deleteFile) {
        // Rows and tasks are removed first, so the emptiness checks in the callback below see the
        // tasks as already gone.
        for (final ChatMessage item : items) {
            adapter.removeItem(item);
            TransTaskManager.getInstance().removeTask(item);
        }

        selectedItems.clear();

        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onResult(Exception error) {
               // A header is removed once its group has no tasks left in TransTaskManager.
               if (TransTaskManager.getInstance().getTaskMap(false).isEmpty()) {
                   adapter.removeItem(downloadingHeader);
               }

               if (TransTaskManager.getInstance().getTaskMap(true).isEmpty()) {
                   adapter.removeItem(sendingHeader);
               }
                selectedItems.clear();
                deleteText.setTextColor(getResources().getColor(selectedItems.isEmpty() ? R.color.common_textcolor_999999 : R.color.common_base_color_green));
                // Any deletion ends edit mode, including a single delete from the popup menu.
                bottomBar.setVisibility(View.GONE);
				editButton.setVisibility(TransTaskManager.getInstance().getAllTasks().isEmpty() ? View.GONE : View.VISIBLE);
				editMode = false;
				adapter.setEditMode(false);
				titleBar.setTitle(getString(R.string.common_content_transferring));
            }
        });

        // Listeners are told of each removal with progress 0. This fragment's own listener ignores
        // REMOVED.
        for (ChatMessage message : items) {
            TransTaskManager.getInstance().notifyListeners(TransListener.EventType.REMOVED, message, 0);
        }
        // Records are deleted and selected flags cleared in a Runnable run through
        // TaskRunner.execute, after the rows are already gone.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                for (ChatMessage item : items) {
                    FileRecordManager.getInstance().deleteRecord(item, deleteFile);
                    SessionManager.getInstance().refreshFromServer(item);
                    MessageStateHelper.setSelected(item, false);
                    TransTaskManager.getInstance().saveTask(item);
                }
            }
        });
    }

    private void confirmDelete(final List<ChatMessage> items) {
        final ConfirmDialogFragment2 confirm = new ConfirmDialogFragment2();
        confirm.setButtonListener(new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {

                // Confirming always deletes the files too. Cancelling leaves the selection and
                // edit mode as they were.
                removeItems(items, true);
            }

            @Override
            public void onCancelled() {
            }
        });

        // The dialog reads its text from the keys msg, ok_button and cancel_button.
        final Bundle bdl = new Bundle();
        bdl.putString("msg", getString(R.string.download_delete_title));
        bdl.putString("ok_button", getString(R.string.common_operate_ok_caps));
        bdl.putString("cancel_button", getString(R.string.common_operate_cancel_caps));
        confirm.setArguments(bdl);
        confirm.show(getFragmentManager(), "");
    }

    private void showItemMenu(ListItem item, View anchor) {
        if (!(item instanceof ChatMessage)) {
            return;
        }
        final ChatMessage message = (ChatMessage) item;
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.transfer_item_long_click, null);
        final AnchoredPopupWindow mPopWindow = new AnchoredPopupWindow(popupView, anchor);

        TextView tv = popupView.findViewById(R.id.popup_delete);
        tv.setText(R.string.common_operate_delete);
        tv.setOnClickListener(v -> deleteItem(message, mPopWindow, v));
        // The popup is placed by screen width minus the common_200 dimension, and moved up by the
        // common_48 dimension.
        mPopWindow.showBelow((StringUtils.getScreenWidth(AppContext.getContext())) - (int) getContext().getResources().getDimension(R.dimen.common_200), -(int) getContext().getResources().getDimension(R.dimen.common_48));
    }

    private void deleteItem(ChatMessage message, AnchoredPopupWindow popWind, View view) {
        List<ChatMessage> items = new ArrayList<>();
        items.add(message);
        // Deletes at once without the confirm dialog, then closes the popup.
        removeItems(items, true);
        popWind.dismiss();
    }

    private void reportPageView() {
        final LinkedHashMap<String, String> pm = new LinkedHashMap<String, String>();
        // The portal property is sent only when a previous page title exists.
        if (!TextUtils.isEmpty(getPreviousTitle())) pm.put("portal", getPreviousTitle());
        String identity = IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount());
        pm.put("identity", identity);
        Tracker.showVe(EventBuilder.of("/Transferring").append("/0").append("/0").build(), null, pm);
    }

    private void reportEditClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/Edit").append("/0").build());
    }

    private void reportBackClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/Back").append("/0").build());
    }

    private void reportDeleteClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/Delete").append("/0").build());
    }

    private void reportStartClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/Start").append("/0").build());
    }

    private void reportPauseClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/Pause").append("/0").build());
    }

    private void reportStartAllClick() {
        Tracker.clickVe(EventBuilder.of("/Transferring").append("/StartAll").append("/0").build());
    }

    private void reportPauseAllClick() {
        Tracker.clickVe(EventBuilder.of("/TransferCenter").append("/Pauseall").append("/0").build());
    }

    /**
     * The event name depends on the kind of task, and the outcome goes in the status property as
     * success or fail.
     */
    private void reportResult(boolean sending, boolean success) {
        LinkedHashMap<String, String> props = new LinkedHashMap<>();
        props.put("status", success ? "success":"fail");
        StatsReporter.reportEvent(AppContext.getContext(), sending ? "Transferring_SendingResult" : "Transferring_DownloadingResult", props);
    }
}
