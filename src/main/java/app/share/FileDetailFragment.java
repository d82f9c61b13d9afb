/*
 * Two screens. The outer fragment lists a collection's favorites and lets the user open or delete
 * them. It resolves the collection in the background, picks a one- or three-column layout from its
 * type, and then pages entries into a FavoriteAdapter. Taps and menus arrive through the adapter's
 * listener. Deletion calls the server and updates the list without waiting for the reply. The
 * nested SharedFileDetail shows one file from a deserialized message above a recommendation list,
 * and fades the title bar in as the user scrolls.
 */
package app.share;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.List;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import java.util.LinkedHashMap;

/**
 * Shows the entries of one collection. The collection is looked up from the "key_obj" argument on
 * a background task. Entries are then loaded page by page. A refresh starts at offset 0, and each
 * further page's offset is the adapter's current item count.
 */
public class FileDetailFragment extends BaseFragment {

    private BaseTitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView postList;
    private FavoriteAdapter adapter;
    /**
     * Stays null until the background lookup in popFromStack finds a FolderItem. Loading, tapping
     * and deleting all read it afterwards.
     */
    private FolderItem favoriteInfo;
    private LoadingDialog waitDialog;
    private GridLayoutManager layoutManager;
    private SpacingDecoration spacingDecoration;

    /**
     * Items that are not FavoriteEntry, such as the footer, are ignored for both taps and menus.
     */
    private FavoriteItemListener itemListener = new FavoriteItemListenerAdapter() {
        @Override
        public void onItemClick(ListItem item) {
            super.onItemClick(item);
            if (!(item instanceof FavoriteEntry)) {
                return;
            }

            FileDetailFragment.this.onItemClick((FavoriteEntry) item);
        }

        @Override
        public void onItemMenu(View view, ListItem item) {
            if (!(item instanceof FavoriteEntry)) {
                return;
            }

            FavoriteEntry favoriteInfo = (FavoriteEntry) item;
            showItemMenu(view, favoriteInfo);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_detail_fragment, container, false);
    }

    /**
     * The views must exist before popFromStack, because its post-execute step sets the title, span
     * count and decoration and then starts the first load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initViews(view);
        popFromStack();
    }

    private void initTitleBar(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(view1 -> onBackClick(view1))
                .build();
        titleBar.setConfig(titleBarConfig);
    }

    private void onBackClick(View view) {
        if (this.getActivity() != null) {
            this.getActivity().onBackPressed();
        }
    }

    /**
     * Loading more happens only by the user's pull, since auto load-more is off. Item animations
     * are off as well.
     */
    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        ClassicHeader header = new ClassicHeader(getContext());
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> onRefresh(layout));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> onLoadMore(layout));
        refreshLayout.setEnableAutoLoadMore(false);

        postList = view.findViewById(R.id.post_list);

        layoutManager = new GridLayoutManager(getContext(), 1);
        postList.setLayoutManager(layoutManager);
        postList.setItemAnimator(null);

        adapter = new FavoriteAdapter(getContext(), ImageCacheUtil.getRequestManager(getContext()), itemListener);
        postList.setAdapter(adapter);

        // The decoration is only built here. popFromStack adds it in grid mode and removes it
        // otherwise.
        spacingDecoration = new SpacingDecoration((int) getActivity().getResources().getDimension(R.dimen.common_5));
    }

    /**
     * A pull-to-refresh reloads from offset 0.
     */
    private void onRefresh(RefreshLayout layout) {
        getPreviousFragment();
    }

    /**
     * A load-more request continues from the current item count.
     */
    private void onLoadMore(RefreshLayout layout) {
        getLegacyColor();
    }

    /**
     * The argument holds a key, not the collection itself; the collection is fetched from
     * AppContext by that key off the UI path. If the key does not map to a FolderItem, the
     * activity is finished and post-execute returns early because favoriteInfo is still null.
     */
    private void popFromStack() {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void doInBackground() {
                if (getArguments() == null) {
                    return;
                }

                String key = getArguments().getString("key_obj");
                Object object = AppContext.getObject(key);
                if (object instanceof FolderItem) {
                    favoriteInfo = (FolderItem) object;
                } else {
                    getActivity().finish();
                }
            }

            @Override
            public void onPostExecute(Exception result) {
                if (favoriteInfo == null) {
                    return;
                }
                // A collection named "Docs" with fileCount 12 shows "Docs(12)".
                titleBar.setTitle(favoriteInfo.getName() + "(" + favoriteInfo.fileCount + ")");
                // this collection type is shown as a three-column grid
                if (favoriteInfo.getType() == 4) {
                    layoutManager.setSpanCount(3);
                    postList.addItemDecoration(spacingDecoration);
                } else {
                    layoutManager.setSpanCount(1);
                    postList.removeItemDecoration(spacingDecoration);
                }

                getPreviousFragment();
            }
        });
    }

    private void getPreviousFragment() {
        loadPosts(true);
    }

    private void getLegacyColor() {
        loadPosts(false);
    }

    /**
     * A refresh replaces the list and a load-more appends to it. Both paths stop the matching
     * indicator when a result or an error arrives.
     */
    private void loadPosts(boolean refresh) {
        // A refresh starts at 0. Otherwise the offset is the current item count. With 20 loaded
        // items, the next request starts at 20.
        ApiFacade.loadDiscover(favoriteInfo.folderId, refresh ? 0L : (long) adapter.getItemCount(), new Callback<List<FavoriteEntry>>() {
            @Override
            public void onResult(List<FavoriteEntry> result) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void onCallback(Exception th) {
                        // An empty refresh only stops the spinner and returns, so the old list
                        // stays and no footer is added.
                        if (refresh) {
                            if (result == null || result.isEmpty()) {
                                refreshLayout.finishRefresh();
                                return;
                            } else {
                                refreshLayout.finishRefresh();
                                adapter.setData(result);
                            }
                        } else {
                            adapter.appendData(result);
                            refreshLayout.finishLoadMore();
                        }

                        // Reached on a refresh with results or on any load-more. An empty page
                        // turns load-more off and adds a "no more" footer row, except in the
                        // three-column grid, which gets no footer.
                        if (result == null || result.isEmpty()) {
                            if (favoriteInfo.getType() == 4) {
                                return;
                            }
                            refreshLayout.setEnableLoadMore(false);
                            FootCountItem noMore = new FootCountItem(getResources().getString(R.string.brvah_no_more), getResources().getColor(R.color.common_textcolor_999999));
                            adapter.addItem(noMore);
                        }
                    }
                });
            }

            @Override
            public void onError(int progress, int max) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void onCallback(Exception th) {
                        if (refresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }
        });
    }

    /**
     * Wraps the single item id in a one-element array and passes 1 with it. The wait dialog stays
     * up until either callback dismisses it.
     */
    private void removeFavorite(long entry) {
        long entries[] = new long[1];
        entries[0] = entry;
        showWaitDialog();
        ApiFacade.setFavorites(entries, 1, new Callback() {
            @Override
            public void onResult(Object result) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void onCallback(Exception th) {
                        dismissWaitDialog();
                    }
                });
            }

            @Override
            public void onError(int progress, int max) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void onCallback(Exception th) {
                        dismissWaitDialog();
                    }
                });
            }
        });
    }

    /**
     * Clicks are ignored while the adapter is empty. Collections whose contentType is not 2 hand
     * the entry to FileResolver. contentType 2 opens a page holding every file in the list.
     */
    private void onItemClick(FavoriteEntry entry) {
        if (entry == null) {
            return;
        }

        if (adapter == null || adapter.getData() == null || adapter.getData().isEmpty()) {
            return;
        }

        if (favoriteInfo.contentType != 2) {
            FileResolver.handleMessageAction(getContext(), getFragmentManager(), entry);
        } else if (favoriteInfo.contentType == 2 && entry.fileInfo != null) {
            // Files are gathered in list order, skipping the footer and entries without fileInfo.
            // With A, footer, B (no file) and C, the list is [A, C].
            ArrayList<FileEntry> fileEntryList = new ArrayList<>();
            List<ListItem> data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                ListItem itemData = data.get(i);
                if (!(itemData instanceof FavoriteEntry)) {
                    continue;
                }
                FileEntry fileEntry = ((FavoriteEntry) itemData).fileInfo;
                if (fileEntry == null) {
                    continue;
                }
                fileEntryList.add(fileEntry);
            }

            if (fileEntryList.isEmpty()) {
                return;
            }

            // The built message's folder items are replaced with the gathered files, so the opened
            // page covers the whole loaded list.
            ChatMessage containerTask = FileResolver.createTaskFromResource(favoriteInfo);
            if (containerTask == null) {
                return;
            }

            containerTask.getFolderInfo().getItems().clear();
            containerTask.getFolderInfo().addItems(fileEntryList);

            // The position is found with equals, so tapping C in [A, C] opens at 1. A file not in
            // the list gives -1.
            int pos = fileEntryList.indexOf(entry.fileInfo);
            PageRouterHolder.getRouter().openGroupSettingsPageWithCode(getContext(), containerTask, pos);
        }
    }

    /**
     * Reuses the chat message menu with three entries hidden, so only delete stays usable.
     */
    private void showItemMenu(View view, FavoriteEntry entry) {
        View menuView = LayoutInflater.from(getContext()).inflate(R.layout.chat_message_menu, null);
        final AnchoredPopupWindow popupMenu = new AnchoredPopupWindow(menuView, view);
        menuView.findViewById(R.id.send_to_friend).setVisibility(View.GONE);
        menuView.findViewById(R.id.favorites).setVisibility(View.GONE);
        menuView.findViewById(R.id.share_link).setVisibility(View.GONE);
        menuView.findViewById(R.id.delete).setOnClickListener(v -> onDeleteItem(entry, popupMenu, v));

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int screenHeight = StringUtils.getScreenHeight(AppContext.getContext());
        int padding = 50;
        // When the anchor's top is less than common_180 above the screen bottom, a different
        // animation style is used and the upward offset grows from 50 dp to 60 dp.
        if (screenHeight - location[1] < getResources().getDimension(R.dimen.common_180)) {
            popupMenu.setAnimationStyle(R.style.AnimationPreviewAnchorBR);
            padding = 60;
        }
        // The menu is shown 100 dp to the side and moved up by the padding in dp.
        popupMenu.showBelow(DensityUtils.dpToPx(getContext(), 100.0F), -DensityUtils.dpToPx(getContext(), padding));
    }

    private void onDeleteItem(FavoriteEntry entry, AnchoredPopupWindow popupMenu, View v) {
        ChatMessage task = null;
        // The delete report uses the entry's message when present, otherwise a message built from
        // its file. With neither, no report is sent.
        if (entry.messageItem != null) {
            task = entry.messageItem.getMessage();
        } else if (entry.fileInfo != null) {
            task = FileResolver.createTaskFromMessage(entry);
        }

        if (task != null) {
            FavoriteReport.reportDelete(task);
        }

        // The server call runs without waiting, and the list is changed right away. A collection
        // with a positive folderId is emptied completely, while other collections lose only this
        // entry.
        removeFavorite(entry.itemId);
        if (favoriteInfo.folderId > 0) {
            adapter.clear();
        } else {
            adapter.removeItem(entry);
        }

        popupMenu.dismiss();
    }

    /**
     * Each call makes a new dialog and overwrites waitDialog, so dismissWaitDialog closes only the
     * most recent one.
     */
    private void showWaitDialog() {
        waitDialog = new LoadingDialog();
        Bundle data = new Bundle();
        data.putString("message", getString(R.string.login_please_wait_tips));
        waitDialog.setArguments(data);
        waitDialog.show(getChildFragmentManager(), "sendCode");
    }

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Spacing for the three-column grid. Every cell gets bottom spacing, and its side insets
     * depend on its column, taken as the adapter position mod 3.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);

            outRect.bottom = spacing;
            outRect.top = 0;

            // With spacing 10, column 0 gets left 0 and right 5, column 1 gets 5 and 5, and column
            // 2 gets 5 and 0. Two neighbours together always leave a 10 px gap.
            int mod = pos % 3;

            if (mod == 0) {
                outRect.left = 0;
                outRect.right = spacing / 2;
            } else if (mod == 1) {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            } else if (mod == 2) {
                outRect.left = spacing / 2;
                outRect.right = 0;
            }
        }
    }

    // this is for normal shared detail, the top part is
    // the file and the bottom is screenshots
    public static class SharedFileDetail extends BaseFragment {

        private RecyclerView recyclerView;
        private RecommendAdapter adapter;
        private TransferDetailHeaderView fileListView;
        private ScreenShotView screenShotView;
        private ChatMessage content;
        private FileEntry file;
        private int fileIndex;
        private BaseTitleBar titleBar;
        /**
         * Running total of vertical scroll in pixels, built from each onScrolled dy and used to
         * fade the title bar.
         */
        private long scrollOffset;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return View.inflate(getContext(), R.layout.fragment_transfer_layout, null);
        }

        /**
         * The adapter and its header views are created before loadTransferDetail, which writes
         * into screenShotView and later binds fileListView.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            initTitleBar(view);
            initRecyclerView(view);
            loadTransferDetail();
            trackPageView();
        }

        /**
         * Marks the shown file inactive and releases the header view, but only for parts that were
         * created.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if(file != null) {
                MessageStateHelper.setFileActive(file, false);
            }
            if(fileListView != null) {
                fileListView.release();
            }
        }

        private void initTitleBar(View parent) {
            titleBar = parent.findViewById(R.id.profile_title_bar);
            BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                    .showBack(true)
                    .fitStatusBar(true)
                    .bottomLineVisible(false)
                    .backgroundColor(getResources().getColor(R.color.common_white_transparent_0))
                    .titleColor(getResources().getColor(R.color.common_textcolor_333333))
                    .backClickListener(this::onBackClick)
                    .build();
            titleBar.setConfig(config);
        }

        private void onBackClick(View view) {
            getActivity().finish();
        }

        /**
         * The header views are added in order, so the file view sits above the screenshots and the
         * recommendation rows follow. The adapter gets a null listener.
         */
        private void initRecyclerView(View parent) {
            recyclerView = parent.findViewById(R.id.recycler_view);
            recyclerView.addOnScrollListener(scrollListener);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new RecommendAdapter(getActivity(), ImageLoader2.with(this), null);
            adapter.addHeaderView(createFileListView());
            adapter.addHeaderView(createScreenShotView());
            recyclerView.setAdapter(adapter);
        }

        private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // The fade starts once the offset passes h minus the title height, and it takes
            // common_40 px to finish. h is the screen width times 0.5625 (9/16).
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;

                double h = getResources().getDisplayMetrics().widthPixels * 0.5625;
                int titleHeight = getResources().getDimensionPixelOffset(R.dimen.common_64);
                // For example, at width 1080 h is 607.5. If common_64 is 168 px and common_40 is
                // 105 px, an offset of 492 gives (492 - 439.5) / 105 = 0.5.
                float scrollY = (float)(scrollOffset - (h - titleHeight)) / getResources().getDimensionPixelOffset(R.dimen.common_40);
                // A positive value tints the bar white with alpha clamped to 1, shows the file
                // title and switches to the black back icon. Otherwise the bar is transparent,
                // untitled and uses the white icon.
                if(scrollY > 0) {
                    // alpha from 0 -> 1
                    int color = ColorUtil.withAlpha(scrollY > 1 ? 1 : scrollY, getResources().getColor(R.color.color_ffffff));
                    titleBar.setBackgroundColor(color);
                    String title = TextUtils.isEmpty(file.getTitle()) ? "" : file.getTitle();
                    titleBar.setTitle(title);
                    titleBar.getBackBtn().setImageResource(R.drawable.common_btn_back_black);
                } else {
                    titleBar.setBackgroundColor(getResources().getColor(R.color.common_white_transparent_0));
                    titleBar.setTitle("");
                    titleBar.getBackBtn().setImageResource(R.drawable.titlebar_white);
                }
                // The bar's own alpha uses the absolute value, so it also rises when the offset is
                // below the start point.
                float alpha = Math.abs(scrollY);
                titleBar.setAlpha(alpha);
            }
        };

        private View createFileListView() {
            fileListView = new TransferDetailHeaderView(getContext(), this);
            return fileListView;
        }

        private View createScreenShotView() {
            screenShotView = new ScreenShotView(getContext());
            return screenShotView;
        }

        /**
         * In the background, the message is deserialized from "transfer_detail_msg" and resolved
         * to its latest task. The file index comes from "transfer_detail_file_index". The file at
         * that index is picked and handed to the screenshot view. The callback finishes the
         * activity when no message was resolved; otherwise it binds the file header.
         */
        private void loadTransferDetail() {
            TaskRunner.execute(new TaskRunner.BackgroundTask() {
                @Override
                public void execute() {
                    content = DownloadHelper.resolveLatestTask((ChatMessage) AppContext.deserialize(getArguments().getString("transfer_detail_msg")));
                    FileRecordManager.getInstance().unindex(content);
                    fileIndex = (int) AppContext.deserialize(getArguments().getString("transfer_detail_file_index"));
                    file = content.getFileAt(fileIndex);
                    screenShotView.setInfo(file);
                }

                @Override
                public void callback(Exception e) {
                    if(content == null) {
                        getActivity().finish();
                        return;
                    }
                    fileListView.bind(content, fileIndex);
                }
            });
        }

        /**
         * Sends a page-view event for the path "/Filedetail/0/0". Its parameters are the account
         * identity followed by the portal, in insertion order.
         */
        private void trackPageView() {
            LinkedHashMap<String, String> params = buildIdentityParams();
            params.put("portal", getPortal());
            Tracker.showVe(EventBuilder.of("/Filedetail").append("/0")
                    .append("/0").build(), null, params);
        }

        private LinkedHashMap<String, String> buildIdentityParams() {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
            return params;
        }

        /**
         * Both the title colour and the back icon colour are transparent here; this screen's own
         * bar is styled in initTitleBar and by the scroll fade.
         */
        @Override
        public int getTitleColor() {
            return android.R.color.transparent;
        }

        @Override
        public int getBackIconColor() {
            return android.R.color.transparent;
        }

        /**
         * The same string as the path that trackPageView reports.
         */
        @Override
        public String getTitle() {
            return "/Filedetail";
        }
    }
}
