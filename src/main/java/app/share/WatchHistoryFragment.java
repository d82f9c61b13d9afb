/*
 * Shows saved watch-history records grouped into today, yesterday and earlier, with an edit mode
 * for selecting and deleting them. loadHistory reads records in a background step and builds a
 * flat row list of group headings, records and dividers for HistoryAdapter. A movie-only toggle
 * switches the query and is stored in AppPrefs. Edit mode is entered from the title-bar icon and
 * left by a delete or by back through canSlideBack. Selecting a record or all records updates both
 * selectedItems and the per-record checked flag in MessageStateHelper, then calls updateTitle to
 * refresh the count, the select-all label and the delete button.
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
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WatchHistoryFragment extends BaseFragment {
    /** 标题栏 **/
    private BaseTitleBar titleBar;
    /** 编辑按钮 **/
    private BaseTitleBar.IconItem editButton;

    /**
     * The empty placeholder, the edit-mode bottom bar holding select-all and delete, and the
     * movie-only toggle row.
     */
    private View emptyView, bottomView, movieOnlySwitch;
    /** 删除按钮 **/
    private TextView deleteView, selectAllView;
    /**
     * Check mark inside the movie-only toggle; initViews and each toggle set its selected state to
     * movieOnly.
     */
    private ImageView checkView;
    private HistoryAdapter adapter;
    private RecyclerView recyclerView;
    /** 正在编辑 **/
    private boolean editMode;
    /** 列表 **/
    private List<ListItem> displayItems = new ArrayList<>();
    /**
     * The three group lists are built in the background step of loadHistory and set in its
     * completion step. displayItems is the flattened list passed to the adapter.
     */
    private List<PostFileInfo> todayItems = new ArrayList<>(), yesterdayItems = new ArrayList<>(),
            earlierItems = new ArrayList<>();

    /**
     * Group heading rows from the last load. Each stays null when its group was empty, which
     * HistoryAdapter.removeItem tolerates.
     */
    private FootCountItem todayHeader, yesterdayHeader, earlierHeader;
    /**
     * Divider rows after the today and yesterday groups. Each is created with its group but added
     * to the rows only when the group right after it is non-empty.
     */
    private LoadingItem todayFooter, yesterdayFooter;

    /** 全部 **/
    private boolean allSelected = false;
    /** 已选择 **/
    private List<PostFileInfo> selectedItems = new ArrayList<>();
    /**
     * Read from AppPrefs in initViews before the first load, and written back on every toggle.
     */
    private boolean movieOnly;
    /** 加载中弹窗 **/
    private LoadingDialog loadingDialog;

    /**
     * 重写
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initTitleBar(v);

        initViews(v);

        loadHistory(movieOnly);

        Tracker.showVe(EventBuilder.of("/History")
                .append("/0")
                .append("/0").build());
    }

    /**
     * Consumes the back gesture only while editing. It leaves edit mode by hiding the bottom bar,
     * restoring the edit icon, resetting the title and greying delete. Otherwise it returns false
     * and changes nothing.
     */
    @Override
    public boolean canSlideBack() {
        if (editMode) {
            bottomView.setVisibility(View.GONE);
            editButton.getView().setVisibility(View.VISIBLE);

            editMode = false;
            adapter.setEditMode(editMode);
            // Checked flags live in MessageStateHelper, not in selectedItems, so each is cleared
            // before the list is emptied; otherwise those rows would still read as checked.
            for (PostFileInfo postFileInfo : selectedItems) {
                MessageStateHelper.setChecked(postFileInfo, false);
            }
            selectedItems.clear();
            titleBar.setTitle(getString(R.string.content_watch_history));
            deleteView.setTextColor(getResources().getColor(R.color.common_textcolor_999999));

            return true;
        }

        return false;
    }

    /**
     * 标题栏
     **/
    private void initTitleBar(View parent) {
        titleBar = parent.findViewById(R.id.title_bar);

        // One dimension is used for both sides, which gives a square edit icon.
        int homeWidth = getResources().getDimensionPixelOffset(R.dimen.common_36);
        editButton = new BaseTitleBar.IconItem(getActivity(), R.drawable.watch_history_edit_normal, homeWidth, homeWidth);
        // Tapping the icon enters edit mode through popFromStack.
        editButton.setClickListener(this::onEditClick);

        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .title(getResources().getString(R.string.content_watch_history))
                .backClickListener(this::onBackClick)
                .addRightItem(editButton)
                .build();

        titleBar.setConfig(config);
    }

    private void onEditClick(View v) {
        popFromStack();
    }

    private void onBackClick(View v) {
        // getActivity is null once the fragment is detached, so a late tap then does nothing.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void initViews(View parent) {
        emptyView = parent.findViewById(R.id.empty_view);

        bottomView = parent.findViewById(R.id.bottom_view);
        selectAllView = parent.findViewById(R.id.select_all);
        deleteView = parent.findViewById(R.id.delete);
        movieOnlySwitch = parent.findViewById(R.id.movie_only_switch);
        checkView = parent.findViewById(R.id.check_view);

        recyclerView = parent.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HistoryAdapter(ImageCacheUtil.getRequestManager(getContext()));
        // itemListener is a field initializer, so it already exists here. It is set before
        // setAdapter so that holders bound in the first layout receive it.
        adapter.setItemListener(itemListener);
        recyclerView.setAdapter(adapter);

        // Select-all toggles every record through getLegacyColor, and delete removes the selection
        // through getPreviousFragment.
        selectAllView.setOnClickListener(this::onSelectAllClick);
        deleteView.setOnClickListener(this::onDeleteClick);

        // movieOnly must be set before the loadHistory call in onViewCreated(View, Bundle).
        movieOnly = AppPrefs.isOnlyMovieSwitch();
        checkView.setSelected(movieOnly);
        movieOnlySwitch.setOnClickListener(this::onMovieOnlyClick);
    }

    private void onSelectAllClick(View v) {
        getLegacyColor();
    }

    private void onDeleteClick(View v) {
        getPreviousFragment();
    }

    private void onMovieOnlyClick(View v) {
        // The flag and check mark change at once. The preference is written after the reload has
        // only been started.
        movieOnly = !movieOnly;
        checkView.setSelected(movieOnly);

        loadHistory(movieOnly);

        AppPrefs.setOnlyMovieSwitch(movieOnly);
    }

    /**
     * The parameter shadows the field. New group lists are filled in the background and set on
     * completion. The adapter keeps its own copy, so the rows on screen do not change until
     * setItems runs.
     */
    private void loadHistory(boolean movieOnly) {
        // Fresh lists per call keep two overlapping loads from filling the same lists; whichever
        // load completes last sets the fields.
        final List<PostFileInfo> today = new ArrayList<>(), yesterday = new ArrayList<>(),
                earlier = new ArrayList<>();
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void doInBackground() {
                List<PostFileInfo> postFileInfoList = new ArrayList<>();
                // movieOnly picks queryFavoritesByRange over queryFavorites, and both receive the
                // same arguments, 0 and 100.
                if (!movieOnly) {
                    postFileInfoList.addAll(FavoriteManager.getInstance().queryFavorites(0, 100));
                } else {
                    postFileInfoList.addAll(FavoriteManager.getInstance().queryFavoritesByRange(0, 100));
                }

                for (PostFileInfo postFileInfo : postFileInfoList) {
                    // Each record goes to the first group that matches (same day as now, then
                    // yesterday, then earlier), so no record lands in two groups.
                    if (DateUtils.isSameDay(System.currentTimeMillis(), postFileInfo.time)) {
                        today.add(postFileInfo);
                    } else if (DateUtils.isYesterday(postFileInfo.time)) {
                        yesterday.add(postFileInfo);
                    } else {
                        earlier.add(postFileInfo);
                    }
                }
            }

            @Override
            public void onComplete(Exception e) {
                todayItems = today;
                yesterdayItems = yesterday;
                earlierItems = earlier;
                displayItems.clear();

                // 清除上次加载留下的分组标题和分隔线
                todayHeader = null;
                yesterdayHeader = null;
                earlierHeader = null;
                todayFooter = null;
                yesterdayFooter = null;

                // Worked case: 2 today, 1 yesterday and 0 earlier give todayHeader, t1, t2,
                // todayFooter, yesterdayHeader, y1. yesterdayFooter is created but not added,
                // because no earlier group follows.
                if (!todayItems.isEmpty()) {
                    todayHeader = new FootCountItem(getResources().getString(R.string.common_content_today),
                            getResources().getColor(R.color.common_textcolor_191919));
                    todayFooter = new LoadingItem();
                    displayItems.add(todayHeader);
                    displayItems.addAll(todayItems);
                }
                if (!yesterdayItems.isEmpty()) {
                    if (todayFooter != null) {
                        displayItems.add(todayFooter);
                    }
                    yesterdayHeader = new FootCountItem(getResources().getString(R.string.common_content_yesterday),
                            getResources().getColor(R.color.common_textcolor_191919));
                    yesterdayFooter = new LoadingItem();
                    displayItems.add(yesterdayHeader);
                    displayItems.addAll(yesterdayItems);
                }
                if (!earlierItems.isEmpty()) {
                    if (yesterdayFooter != null) {
                        displayItems.add(yesterdayFooter);
                    }
                    earlierHeader = new FootCountItem(getResources().getString(R.string.common_content_early),
                            getResources().getColor(R.color.common_textcolor_191919));
                    displayItems.add(earlierHeader);
                    displayItems.addAll(earlierItems);
                }

                // The empty view's image and texts are set on every load, whether or not the view
                // is shown.
                emptyView.setVisibility(displayItems.isEmpty() ? View.VISIBLE : View.GONE);

                ImageView img = emptyView.findViewById(R.id.img);
                img.setBackgroundResource(R.drawable.watch_history_enpty_view);
                TextView title = emptyView.findViewById(R.id.title);
                title.setText(R.string.content_watch_history_empty_desc1);
                TextView subTitle = emptyView.findViewById(R.id.subtitle);
                subTitle.setText(R.string.content_watch_history_empty_desc2);

                // With no rows there is nothing to edit, so the edit icon is hidden.
                editButton.getView().setVisibility(displayItems.isEmpty() ? View.GONE : View.VISIBLE);

                adapter.setItems(displayItems);
            }
        });
    }

    /**
     * Receives row callbacks from the holders: item clicks open the record, check toggles go to
     * onItemSelect, and child clicks are ignored.
     */
    private DataSource<ListItem> itemListener = new DataSource<ListItem>() {
        @Override
        public void onItemClick(ListItem item) {
            WatchHistoryFragment.this.onItemClick(item);
        }

        @Override
        public void onItemCheck(ListItem item) {
            onItemSelect(item);
        }

        @Override
        public void onItemChildClick(ListItem item, View view) {

        }
    };

    /**
     * Enters edit mode: holders rebind with check marks shown, the bottom bar replaces the edit
     * icon, and updateTitle shows the selection count.
     */
    private void popFromStack() {
        editMode = true;
        adapter.setEditMode(editMode);
        bottomView.setVisibility(View.VISIBLE);
        editButton.getView().setVisibility(View.GONE);

        updateTitle();
    }

    /**
     * The background step deletes each selected record from storage. The completion step removes
     * each from its group list and the matching rows, then the header and divider of any group
     * that became empty, and then leaves edit mode. Null entries are skipped for storage and row
     * removal.
     */
    private void getPreviousFragment() {
        // A copy is taken because selectedItems is cleared in the completion step and may change
        // while the background step runs.
        final List<PostFileInfo> deleting = new ArrayList<>(selectedItems);
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void doInBackground() {
                for (PostFileInfo postFileInfo : deleting) {
                    if (postFileInfo != null) {
                        FavoriteManager.getInstance().removeFavorite(postFileInfo);
                    }
                }
            }

            @Override
            public void onComplete(Exception e) {
                for (PostFileInfo postFileInfo : deleting) {
                    // Records leave the group lists first, so the emptiness checks below see the
                    // new counts.
                    if (todayItems.contains(postFileInfo)) {
                        todayItems.remove(postFileInfo);
                    }
                    if (yesterdayItems.contains(postFileInfo)) {
                        yesterdayItems.remove(postFileInfo);
                    }
                    if (earlierItems.contains(postFileInfo)) {
                        earlierItems.remove(postFileInfo);
                    }
                }

                for (PostFileInfo postFileInfo : deleting) {
                    if (postFileInfo != null) {
                        adapter.removeItem(postFileInfo);
                    }
                }

                // Worked case: deleting the only yesterday record, with today and earlier rows
                // present, turns todayHeader, t1, todayFooter, yesterdayHeader, y1,
                // yesterdayFooter, earlierHeader, e1 into todayHeader, t1, todayFooter,
                // earlierHeader, e1.
                if (todayItems.isEmpty()) {
                    adapter.removeItem(todayHeader);
                    adapter.removeItem(todayFooter);
                }
                if (yesterdayItems.isEmpty()) {
                    adapter.removeItem(yesterdayHeader);
                    adapter.removeItem(yesterdayFooter);
                }
                if (earlierItems.isEmpty()) {
                    adapter.removeItem(earlierHeader);
                }

                // Emptiness is read from the adapter's own list, since deletions do not update
                // displayItems.
                emptyView.setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);

                editButton.getView().setVisibility(adapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
                bottomView.setVisibility(View.GONE);
                editMode = false;
                adapter.setEditMode(editMode);
                selectedItems.clear();
                titleBar.setTitle(getString(R.string.content_watch_history));
                deleteView.setTextColor(getResources().getColor(R.color.common_textcolor_999999));

                // Logs the delete only after storage, rows and edit state have been updated.
                Tracker.clickVe(EventBuilder.of("/History")
                        .append("/Delete")
                        .append("/0").build());
            }
        });
    }

    /**
     * 全选
     */
    private void getLegacyColor() {
        // allSelected was set by the last updateTitle run. When true, every record row is
        // unchecked and dropped from selectedItems; otherwise every record is checked and added
        // once.
        if (allSelected) {
            for (ListItem item : adapter.getItems()) {
                if (item instanceof PostFileInfo) {
                    PostFileInfo postFileInfo = (PostFileInfo) item;
                    MessageStateHelper.setChecked(postFileInfo, false);
                    if (selectedItems.contains(postFileInfo)) {
                        selectedItems.remove(postFileInfo);
                    }
                }
            }
        } else {
            for (ListItem item : adapter.getItems()) {
                if (item instanceof PostFileInfo) {
                    PostFileInfo postFileInfo = (PostFileInfo) item;
                    MessageStateHelper.setChecked(postFileInfo, true);
                    if (!selectedItems.contains(postFileInfo)) {
                        selectedItems.add(postFileInfo);
                    }
                }
            }
        }

        // Many rows may change at once, so all of them are rebound rather than notified one by
        // one.
        adapter.notifyDataSetChanged();
        updateTitle();

        // The delete color is set here at once; updateTitle sets it again when its posted task
        // runs.
        deleteView.setTextColor(getResources().getColor(selectedItems.isEmpty() ? R.color.common_textcolor_999999 : R.color.common_base_color_green));
    }

    private void onItemClick(ListItem listItem) {
        // Heading and divider rows are not records, so clicks on them do nothing.
        if (!(listItem instanceof PostFileInfo)) {
            return;
        }

        showLoading();

        PostFileInfo postFileInfo = (PostFileInfo) listItem;
        // The post is fetched by postId. Each callback goes through TaskRunner.post before it
        // dismisses the loading dialog and touches views.
        ApiFacade.loadRecommend(postFileInfo.postId, new Callback<Post>() {
            @Override
            public void onResult(Post message) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        dismissLoading();

                        long ownerId = message.user.uuid;
                        // The post's owner is added to the contact cache when the cache has no
                        // record for that uuid.
                        if (!ChatContactCache.getInstance().containsRecord(ownerId)) {
                            ChatContactCache.getInstance().addRecordIfAbsent(message.user);
                        }

                        LinkedHashMap<String, String> property = new LinkedHashMap<>();
                        property.put("post_id", String.valueOf(message.postId));
                        Tracker.clickVe(EventBuilder.of("/History")
                                .append("/Item")
                                .append("/0").build(), null, property);

                        // Passes the record's saved index and currentDuration along to openMemberPageDetailed.
                        PageRouterHolder.getRouter().openMemberPageDetailed(getContext(), message, postFileInfo.index, postFileInfo.currentDuration, false, true);
                    }
                });
            }

            @Override
            public void onError(int code, int channelId) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        dismissLoading();

                        // A failed fetch shows the one-button notice dialog instead of opening the
                        // post.
                        showDeleteConfirm();
                    }
                });
            }
        });
    }

    private void onItemSelect(ListItem listItem) {
        if (!(listItem instanceof PostFileInfo)) {
            return;
        }

        PostFileInfo postFileInfo = (PostFileInfo) listItem;
        // The flag is flipped first. selectedItems then follows the new state: the record is added
        // when now checked and removed when now unchecked.
        MessageStateHelper.setChecked(postFileInfo, !MessageStateHelper.isChecked(postFileInfo));
        if (MessageStateHelper.isChecked(postFileInfo)) {
            selectedItems.add(postFileInfo);
        } else {
            selectedItems.remove(postFileInfo);
        }

        updateTitle();
    }

    private void updateTitle() {
        // Refreshes the edit bar from selectedItems: delete is enabled only with a selection, the
        // select-all label follows isAllSelected, and the title shows the count.
        TaskRunner.post(new TaskRunner.TaskCallback() {
            @Override
            public void onComplete(Exception e) {
                deleteView.setEnabled(!selectedItems.isEmpty());

                deleteView.setTextColor(getResources().getColor(selectedItems.isEmpty() ? R.color.common_textcolor_999999 : R.color.common_base_color_green));

                allSelected = isAllSelected();
                selectAllView.setText(getResources().getString(!allSelected ? R.string.content_select_all_caps : R.string.content_cancel_select_caps));

                // The count fills the select_title format; for example, 3 selected records give
                // that string with 3.
                titleBar.setTitle(getString(R.string.select_title, selectedItems.size()));
            }
        });
    }

    /**
     * Returns false with no selection. Otherwise it returns true only if every record in the three
     * group lists is checked, so 3 records with one unchecked give false. The check reads
     * MessageStateHelper, not selectedItems.
     */
    private boolean isAllSelected() {
        if (selectedItems.isEmpty()) {
            return false;
        }

        boolean value = true;
        List<PostFileInfo> selected2Items = new ArrayList<>();
        selected2Items.addAll(todayItems);
        selected2Items.addAll(yesterdayItems);
        selected2Items.addAll(earlierItems);
        for (PostFileInfo postFileInfo : selected2Items) {
            if (!MessageStateHelper.isChecked(postFileInfo)) {
                value = false;
                break;
            }
        }

        return value;
    }

    private void showDeleteConfirm() {
        Bundle bundle = new Bundle();
        bundle.putString("content", getResources().getString(R.string.content_notice_confirm_dialog_title));
        bundle.putString("ok_text", getResources().getString(R.string.common_operate_ok_caps));

        CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setButtonListener(new CommonDialogFragment.DialogButtonListener() {
            @Override
            public void onConfirm() {
                // Confirm only dismisses the dialog; the cancel hook is empty.
                dialog.dismiss();
            }

            @Override
            public void onCancel2() {
            }
        });
        dialog.setArguments(bundle);
        dialog.setButtonMode(CommonDialogFragment.ButtonMode.ONEBUTTON);
        dialog.show(getFragmentManager(), "confirm_dialog");
    }

    private void showLoading() {
        // A new dialog is created on each call and kept so that dismissLoading closes the latest
        // one.
        loadingDialog = new LoadingDialog();

        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);

        loadingDialog.show(getChildFragmentManager(), "sendCode");
    }

    private void dismissLoading() {
        // The field is null before the first showLoading, and then there is nothing to dismiss.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
