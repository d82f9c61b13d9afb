/*
 * Shows the user's notifications as one list built from two locally synced sources, events and
 * messages, each loaded in pages of PAGE_SIZE on a background task. A refresh resets both cursors
 * to Long.MAX_VALUE and replaces the list. Load-more continues from wherever mergeItems left each
 * cursor, at the last event and the last message it used. mergeItems interleaves the two sources
 * by timestamp, and addGroupedItem folds read like and forward notices of the same post into
 * summaries. The itemListener field handles row taps, avatar taps and row binds: it marks items
 * read, opens the post, user page or search, redraws the row and sends tracking events.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.base.CommonSearchActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificationFragment extends BaseFragment {

    /**
     * Page size for each source query, and also the cap on the tail loops in mergeItems.
     */
    private static int PAGE_SIZE = 100;
    private LoadingDialog loadingDialog;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private List<NoticeBase> items = new ArrayList<>();
    /**
     * Message cursor: the item id of the last message merged, passed to listMessages;
     * Long.MAX_VALUE starts from the top.
     */
    private long newestCursor;
    /**
     * Event cursor: the item id of the last event merged, passed to listEvents.
     */
    private long oldestCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notice_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initViews(view);
        getPreviousFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!items.isEmpty()) {
            // Passes the timestamp of the first item in the list; nothing is done when the list is
            // empty.
            DataSyncManager.getInstance().deleteByOwner(items.get(0).timestamp);
        }
    }

    @Override
    public String getTitle() {
        return "/Notification";
    }

    private void initTitleBar(View view) {
        final NotificationFragment tmp = this;
        BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(R.id.title);
        titleBar.setConfig(new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .title(getResources().getString(R.string.common_content_notification))
                .backClickListener(v -> tmp.onBackClicked(v))
                .build());
    }

    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        // With auto load-more off, a load-more starts only when the user pulls up.
        refreshLayout.setEnableAutoLoadMore(false);
        final NotificationFragment tmp = this;
        // The casts only name each lambda's listener type; the two setters take different types.
        refreshLayout.setOnRefreshListener((OnRefreshListener) r -> tmp.onRefresh(r));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) r -> tmp.onLoadMore(r));
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // itemListener is a field initializer assigned during construction, so it is already set
        // here even though it is declared further down.
        adapter = new NotificationAdapter(ImageLoader2.with(getContext()), itemListener);
        // Set before setAdapter so follow-row holders get the activity when they are created.
        adapter.setActivity(getActivity());
        recyclerView.setAdapter(adapter);
    }

    private void onRefresh(RefreshLayout v) {
        getPreviousFragment();
    }

    private void onLoadMore(RefreshLayout v) {
        getLegacyColor();
    }

    private void getPreviousFragment() {
        // Resetting both cursors to Long.MAX_VALUE makes both queries start again from the top of
        // each source.
        newestCursor = Long.MAX_VALUE;
        oldestCursor = Long.MAX_VALUE;
        loadData(true);
    }

    private void getLegacyColor() {
        loadData(false);
    }

    /**
     * The refresh flag decides which indicator is finished and whether the accumulated list is
     * cleared before the new page is appended.
     */
    private void loadData(final boolean refresh) {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            // Written by doInBackground and read in the completion callback.
            private List<NoticeBase> newItems;

            @Override
            public void doInBackground() {
                // load event
                List<NoticeBase> events = DataSyncManager.getInstance().listEvents(oldestCursor, PAGE_SIZE);
                // load message
                List<NoticeBase> messages = DataSyncManager.getInstance().listMessages(newestCursor, PAGE_SIZE);
                // merge event and message
                newItems = mergeItems(events, messages);
            }

            // Runs on the main thread after every load; newItems stays null when the load threw.
            @Override
            public void onError(Exception e) {
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // A failed load leaves items untouched, but the indicator is still finished and
                // the adapter still refreshed.
                if (newItems != null) {
                    if (refresh) {
                        items.clear();
                    }
                    // Load-more stays enabled only while a page returns something; an empty page
                    // ends paging until the next refresh.
                    refreshLayout.setEnableLoadMore(!newItems.isEmpty());
                    items.addAll(newItems);
                }
                // The adapter copies this list, so it always receives the fragment's full
                // accumulated items.
                adapter.setItems(items);
                Tracker.showVe(EventBuilder.of("/Notification").append("/0").append("/0").build());
            }
        });
    }

    /**
     * Runs a two-way merge. At each step it takes whichever head has the larger timestamp, with
     * events winning ties, and moves the matching cursor field to that item's id. For example,
     * event timestamps 9 and 5 with message timestamps 7 and 3 give 9, 7, 5, 3. That leaves
     * oldestCursor at the event with timestamp 5 and newestCursor at the message with timestamp 3.
     * The next load-more depends on these cursor side effects.
     */
    public List<NoticeBase> mergeItems(List<NoticeBase> events, List<NoticeBase> messages) {
        List<NoticeBase> items = new ArrayList<>();
        int i = 0;
        int j = 0;
        // This loop ends when either source runs out and has no size cap of its own.
        while (i < events.size() && j < messages.size()) {
            if (events.get(i).timestamp >= messages.get(j).timestamp) {
                items.add(events.get(i));
                oldestCursor = events.get(i).itemId;
                i++;
            } else {
                addGroupedItem((NoticeEntry) messages.get(j), items);
                newestCursor = messages.get(j).itemId;
                j++;
            }
        }
        // At most one tail still has entries. It is appended until the list holds PAGE_SIZE rows,
        // and the cursor stays at the last entry added.
        while (items.size() < PAGE_SIZE && i < events.size()) {
            items.add(events.get(i));
            oldestCursor = events.get(i).itemId;
            i++;
        }
        // Messages pass through addGroupedItem, so a grouped entry does not raise items.size();
        // more than PAGE_SIZE messages can be consumed while filling the rows.
        while (items.size() < PAGE_SIZE && j < messages.size()) {
            addGroupedItem((NoticeEntry) messages.get(j), items);
            newestCursor = messages.get(j).itemId;
            j++;
        }
        return items;
    }

    // Read like/forward notices of the same post are grouped into one summary
    private void addGroupedItem(NoticeEntry entry, List<NoticeBase> items) {
        // Unread entries, and all entries whose type is neither 1 nor 2 (like and forward in
        // getTypeName), become rows of their own.
        if (entry.getReadStatus() == 0 ||
                entry.getNoticeType() != 2 && entry.getNoticeType() != 1) {
            items.add(entry);
            return;
        }
        // Iterates over a snapshot while the real list is changed in place just before returning.
        List<NoticeBase> oldItems = new ArrayList<>(items);
        for (NoticeBase item : oldItems) {
            if (item instanceof NoticeEntry) {
                NoticeEntry existing = (NoticeEntry)item;
                if (existing.getReadStatus() == 1 &&
                        existing.postId == entry.postId &&
                        existing.getNoticeType() == entry.getNoticeType()) {
                    // The first matching read entry is replaced, at the same position, by a new
                    // summary holding it and the new entry. For example, read likes A and then B
                    // on post 7 become one summary {A, B}, whose read status is copied from the
                    // entry, here 1.
                    NoticeSummary summary = new NoticeSummary();
                    summary.postId = entry.postId;
                    summary.noticeType = existing.noticeType;
                    summary.setReadStatus(entry.getReadStatus());
                    summary.addItem(existing);
                    summary.addItem(entry);
                    Collections.replaceAll(items, item, summary);
                    return;
                }
            } else if (item instanceof NoticeSummary) {
                NoticeSummary summary = (NoticeSummary)item;
                // An existing summary for the same post and type absorbs the entry, so a third
                // read like C turns it into {A, B, C}.
                if (summary.postId == entry.postId &&
                        summary.getNoticeType() == entry.getNoticeType()) {
                    summary.addItem(entry);
                    return;
                }
            }
        }

        // With no match, the read entry starts its own row, which later entries can turn into a
        // summary.
        items.add(entry);
    }

    /**
     * Shows the loading dialog, fetches the post by id through ApiFacade.loadRecommend and opens
     * it with the router. On failure it hides the dialog and shows a one-button confirm dialog.
     */
    private void deleteItem(long postId) {
        showLoading();
        ApiFacade.loadRecommend(postId, new Callback() {
            @Override
            public void onResult(Object result) {
                hideLoading();
                Post feed = (Post) result;
                PageRouterHolder.getRouter().openMemberPageWithFlag(getContext(), feed, false);
            }

            @Override
            public void onError(int progress, int max) {
                // The failure handling runs in a TaskRunner callback rather than directly inside
                // the API error callback.
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onError(Exception e) {
                        hideLoading();
                        showConfirmDialog();
                    }
                });
            }
        });
    }

    private void openSearch(NoticeEntry entry) {
        // Returns before any search history is written when guardActivity reports true.
        if (LoginChecker.guardActivity(getActivity())) {
            return;
        }
        Bundle arguments = new Bundle();
        // An empty type name opens the search with no preset keyword and records no history.
        if (!TextUtils.isEmpty(entry.noticeTypeName)) {
            SearchHistory.addKeyword(entry.noticeTypeName);
            arguments.putString("key_content", entry.noticeTypeName);
        }
        GlobalSearchFragment contentSearchFragment = new GlobalSearchFragment();
        contentSearchFragment.setArguments(arguments);
        CommonSearchActivity.startSearch(getActivity(), contentSearchFragment);
    }

    private void showConfirmDialog() {
        Bundle args = new Bundle();
        args.putString("content", getContext().getResources().getString(R.string.content_notice_confirm_dialog_title));
        args.putString("ok_text", getContext().getResources().getString(R.string.common_operate_ok_caps));
        final CommonDialogFragment dialog = new CommonDialogFragment();
        // One-button mode: confirm only dismisses the dialog, and the second callback does
        // nothing.
        dialog.setButtonListener(new CommonDialogFragment.DialogButtonListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel2() {
            }
        });
        dialog.setArguments(args);
        dialog.setButtonMode(CommonDialogFragment.ButtonMode.ONEBUTTON);
        dialog.show(getFragmentManager(), "confirm_dialog");
    }

    private void showLoading() {
        // Any earlier dialog is dismissed before the field is replaced.
        hideLoading();
        loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(getChildFragmentManager(), "sendCode");
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shared by all holders through the adapter. Tap handlers mark the item read, navigate, redraw
     * its row and send a click event; the bind handler only sends a show event.
     */
    private NoticeActionListener<ListItem> itemListener = new NoticeActionListener<ListItem>() {
        @Override
        public void onItemClick(ListItem item) {
            handleItemClick(item);
        }

        public void handleItemClick(ListItem item) {
            if (item instanceof NoticeEntry) {
                NoticeEntry entry = (NoticeEntry) item;
                // Marking the item read before notifyItemChanged lets the rebind hide its unread
                // dot.
                entry.setReadStatus(1);
                // Type 5 opens the search for the entry's type name; every other entry type opens
                // its post by id.
                if (entry.noticeType == 5) {
                    openSearch(entry);
                } else {
                    deleteItem(entry.postId);
                }
            } else if (item instanceof UserInfoResponse) {
                UserInfoResponse follow = (UserInfoResponse) item;
                follow.setReadStatus(1);
                if (follow.userInfo != null) {
                    // Adds the follower to the contact cache when missing, so later binds of the
                    // follow row hand the cached user to its button.
                    if (!ChatContactCache.getInstance().containsRecord(follow.userInfo.uuid)) {
                        ChatContactCache.getInstance().addRecordIfAbsent(follow.userInfo);
                    }
                    PageRouterHolder.getRouter().openUserSettingsPage(getContext(), follow.userInfo, "Notification");
                }
            } else if (item instanceof NoticeSummary) {
                NoticeSummary summary = (NoticeSummary) item;
                summary.setReadStatus(1);
                deleteItem(summary.postId);
            }
            // The fragment's items are in the same order as the adapter's copy, so this index is
            // the row position.
            adapter.notifyItemChanged(items.indexOf(item));
            // getTypeName has no branch for NoticeSummary, so summary taps are tracked with an
            // empty type.
            String type = getTypeName(item);
            Map<String, String> params = new LinkedHashMap<>();
            params.put("type", type);
            params.put("click_area", "item");
            Tracker.clickVe(EventBuilder.of("/Notification").append("/0").append("/0").build(), null, params);
        }

        @Override
        public void onAvatarClick(ListItem item) {
            handleAvatarClick(item);
        }

        public void handleAvatarClick(ListItem item) {
            if (item instanceof NoticeEntry) {
                NoticeEntry entry = (NoticeEntry) item;
                entry.setReadStatus(1);
                PageRouterHolder.getRouter().openUserSettingsPage(getContext(), entry.userInfo, "Notification");
            } else if (item instanceof UserInfoResponse) {
                UserInfoResponse follow = (UserInfoResponse) item;
                follow.setReadStatus(1);
                PageRouterHolder.getRouter().openUserSettingsPage(getContext(), follow.userInfo, "Notification");
            } else if (item instanceof NoticeSummary) {
                NoticeSummary summary = (NoticeSummary) item;
                summary.setReadStatus(1);
                // Uses the first grouped entry's user, the same entry whose avatar and name the
                // group row displays.
                UserProfile user = summary.getItems().get(0).userInfo;
                if (user != null) {
                    PageRouterHolder.getRouter().openUserSettingsPage(getContext(), user, "Notification");
                }

            }
            adapter.notifyItemChanged(items.indexOf(item));
            String type = getTypeName(item);
            Map<String, String> params = new LinkedHashMap<>();
            params.put("type", type);
            params.put("click_area", "avatar");
            Tracker.clickVe(EventBuilder.of("/Notification").append("/Item").append("/0").build(), null, params);
        }

        @Override
        public void onItemBound(ListItem item) {
            showItem(item);
        }

        // Called from every holder bind, so a row that scrolls back into view is tracked again.
        public void showItem(ListItem item) {
            String type = getTypeName(item);
            Map<String, String> params = new LinkedHashMap<>();
            params.put("type", type);
            Tracker.showVe(EventBuilder.of("/Notification").append("/Item").append("/0").build(), null, params);
        }
    };

    /**
     * Maps entry types 1 to 7 to tracking names and follow notices to "follow"; any other type,
     * and every summary, gives an empty string.
     */
    private String getTypeName(ListItem item) {
        String type = "";
        if (item instanceof NoticeEntry) {
            NoticeEntry entry = (NoticeEntry) item;
            switch (entry.noticeType) {
                case 1:
                    type = "like";
                    break;
                case 2:
                    type = "forward";
                    break;
                case 3:
                    type = "at";
                    break;
                case 4:
                    type = "recommend";
                    break;
                case 5:
                    type = "watchlist";
                    break;
                case 6:
                    type = "limit";
                    break;
                case 7:
                    type = "firstrelease";
                    break;
                default:
                    break;
            }
        } else if (item instanceof UserInfoResponse) {
            type = "follow";
        }
        return type;
    }
}
