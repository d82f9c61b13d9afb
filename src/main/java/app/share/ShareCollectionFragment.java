/*
 * Shows one shared collection as a grid or list, headed by a CollectionHeaderView. newInstance
 * stores the group as JSON in the arguments. onViewCreated sets up the title bar, RecyclerView,
 * adapter and header, shows a loading dialog, binds the transfer service and schedules
 * loadCollection. loadCollection decodes the group, picks the column count, binds the header,
 * feeds the adapter and hides the dialog. Per-item view, retry and cancel actions arrive through
 * itemClickListener; retry and cancel go to transferManager, which is set only when the service
 * callback fires. TransTaskManager UPDATE events and app-install results refresh single items, and
 * onDestroy unbinds the service and removes both listeners.
 */
package app.share;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.share.ShareActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;

public class ShareCollectionFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the JSON form of the group and loadCollection
     * reads it back.
     */
    public static String COLLECTION_ARG = "multi_item";

    private Context context;
    private RecyclerView recyclerView;
    private ShareContentAdapter adapter;

    private MessageGroup collection;
    private String portalType;
    /**
     * Null until the bind2 ready callback runs; dispatch calls made before that happen inside the
     * try blocks of dispatchOffline and dispatchOfflineList and end up only logged.
     */
    protected TransferManager transferManager;
    private GridLayoutManager gridLayoutManager;
    private SpacingItemDecoration spacingDecoration;
    private LoadingDialog loadingDialog;

    /**
     * Receives install results for items sent through ActionDispatcher in installTask. errorCode 0
     * saves app status 1, code 1 with an error reruns installTask as a user action, and any other
     * failure saves status 4. Each saved status is written to storage first, then the row is
     * redrawn via updateItemState.
     */
    private final OperationHandler.Listener operationListener = new OperationHandler.Listener() {
        @Override
        public void onOperation(int code, String operate, int errorCode, Object extra, Object userTag, OperationInfo operation) {
            if (extra instanceof TransferItem) {
                final TransferItem item = (TransferItem) extra;
                final MediaItem2 messageItem = item.getTask().getMediaItem();
                if (errorCode == 0) {
                    TransferItem.saveAppStatus(messageItem, 1);
                    TaskRunner.run(new TaskRunner.TaskCallback2() {
                        @Override
                        public void onPostExecute(Exception error) {
                            updateItemState(item, 1);
                        }
                    });
                } else if (code == 1) {
                    // Returning here skips refreshItem below, so the retried item is not redrawn.
                    installTask(item, true);
                    return;
                } else {
                    TransferItem.saveAppStatus(messageItem, 4);
                    TaskRunner.run(new TaskRunner.TaskCallback2() {
                        @Override
                        public void onPostExecute(Exception error) {
                            updateItemState(item, 4);
                        }
                    });
                }
                // refreshItem redraws the item on the UI thread, after whichever of the saving
                // branches above ran.
                refreshItem(item);
            }
        }

        // This overload records status 3 for the item and redraws it; it carries no error code.
        @Override
        public void onOperation(Object extra) {
            if (extra instanceof TransferItem) {
                final TransferItem item = (TransferItem) extra;
                TransferItem.saveAppStatus(item.getTask().getMediaItem(), 3);
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onPostExecute(Exception error) {
                        updateItemState(item, 3);
                    }
                });

                refreshItem(item);
            }
        }
    };

    /**
     * Only onAction and onMediaList do anything; message and bulk item actions are ignored on this
     * page.
     */
    private ChatAction itemClickListener = new ChatAction() {
        @Override
        public void onMessageAction(ChatActionType type, ChatMessage data, int start, int end) {

        }

        @Override
        public void onItemAction(ItemAction action, List<TransferItem> items) {

        }

        @Override
        public void onAction(ChatActionType type, ChatEntry data) {
            // Header and non-transfer entries are ignored, so the cast below cannot fail.
            if (!(data instanceof TransferItem)) {
                return;
            }

            TransferItem item = (TransferItem) data;
            switch (type) {
                // Tracking here lowercases the category and uses the same sender/receiver rule as
                // the header.
                case VIEW:
                    OfflineDetailOpener.openDetail(getHostActivity(), data, portalType);
                    if (collection != null) {
                        ShareTracker.logEventDeferred("/F2FCollection", "/File",
                                "/0", portalType,
                                collection.category.name().toLowerCase(), collection.getTimestamp() == AccountManager.getInstance().getUid()?"sender":"receiver");
                    }
                    break;

                // Retry only logs the event; whether anything is resent is decided inside
                // retryTransfer.
                case RETRY:
                    retryTransfer(item);
                    if (collection != null) {
                        ShareTracker.logTypedEvent("/F2FCollection", "/File", "/Retry", collection.category.name().toLowerCase());
                    }
                   break;

                case CANCEL:
                    // Cancel hands the item to sendExpress, and the event is logged whether or not
                    // anything is dispatched.
                    sendExpress(item);
                    if (collection != null) {
                        ShareTracker.logTypedEvent("/F2FCollection", "/File", "/Cancel", collection.category.name().toLowerCase());
                    }
                    break;
            }
        }

        @Override
        public void onMediaList(List<MediaItem2> mediaItems, int index) {
            OfflineDetailOpener.launchCollectionDetail(getContext(), mediaItems, index, portalType);
        }
    };

    /**
     * Registered in onViewCreated and removed in onDestroy. It reacts only to UPDATE events for
     * objects the adapter already holds, and replaces that row in place.
     */
    private TransTaskManager.Listener taskListener = new TransTaskManager.Listener() {
        @Override
        public void onEvent(TransTaskManager.Listener.EventType type, final Object data) {
            if (type != TransTaskManager.Listener.EventType.UPDATE) {
                return;
            }

            if (adapter == null || adapter.getItems() == null || adapter.getItems().isEmpty()) {
                return;
            }

            if (adapter.getItems().contains(data)) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onPostExecute(Exception error) {
                        // Adapter positions include the header rows. For example, list index 2
                        // with one header becomes position 3. indexOf is recomputed inside the
                        // callback because the list can change between the contains check and this
                        // run.
                        int index = adapter.getItems().indexOf(data) + adapter.getHeaderCount();
                        adapter.setItemAt(index, (AbstractMediaParam) data);
                    }
                });
            }

        }

        @Override
        public void onChanged(Object data1, Object data2) {
        }
    };

    private BaseTitleBar titleBar;
    private CollectionHeaderView headerView;
    /**
     * Running sum of vertical scroll deltas since the view was created; the title bar fade is
     * derived from it rather than from the first visible position.
     */
    private long scrollOffset;

    // Fades the title bar in once the list scrolls past the header cover
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // For a 1080-pixel-wide screen the header height is 1080*9/16 = 607.5 minus common_64.
            // alpha crosses 0 once scrollOffset passes that height and reaches 1 after another
            // common_40 pixels.
            scrollOffset += dy;
            int width = getResources().getDisplayMetrics().widthPixels;
            double headerHeight = width * 9f / 16 - getResources().getDimensionPixelOffset(R.dimen.common_64);
            int maxHeight = getResources().getDimensionPixelOffset(R.dimen.common_40);
            float alpha = (float) (scrollOffset - headerHeight) / maxHeight;
            if (alpha > 0) {
                // The background blend is capped at 1, and the title and dark back icon appear
                // only past the threshold.
                titleBar.setBackgroundColor(ColorUtil.blend(alpha > 1 ? 1 : alpha, getResources().getColor(R.color.color_ffffff)));
                if (collection != null) {
                    titleBar.setTitle(FileInfoFactory.getContentTypeName(AppContext.get(), collection.category));
                }
                titleBar.getBackBtn().setImageResource(R.drawable.common_btn_back_black);
            } else {
                titleBar.setBackgroundColor(getResources().getColor(R.color.common_white_transparent_0));
                titleBar.setTitle("");
                titleBar.getBackBtn().setImageResource(R.drawable.titlebar_white);
            }

            // Below the threshold alpha is negative, so abs turns it into a positive view alpha
            // that grows the further the list is from the threshold, while the background stays
            // transparent.
            alpha = Math.abs(alpha);
            titleBar.setAlpha(alpha);
        }
    };


    /**
     * The group travels as JSON so it survives in the arguments bundle; the portal string is
     * stored under "portal_type" for tracking and the detail viewer.
     */
    public static ShareCollectionFragment newInstance(MessageGroup group, String portal) {
        ShareCollectionFragment adapter = new ShareCollectionFragment();
        Bundle args = new Bundle();
        args.putString(COLLECTION_ARG, AppContext.toJson(group));
        args.putString("portal_type", portal);
        adapter.setArguments(args);
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_collection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews creates the header and shows the loading dialog that initData's
        // scheduled load later binds and hides.
        initTitleBar(view);
        initViews(view);
        initData();
        TransTaskManager.getInstance().addListener(taskListener);
    }

    @Override
    public void onDestroy() {
        // Unbinding the service, dropping the task listener and removing the header's message
        // handler stop callbacks into a destroyed page.
        ServiceFactory.unbind2(getContext());
        TransTaskManager.getInstance().removeListener(taskListener);
        if (headerView != null) {
            headerView.unregisterListener();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // The adapter is paused when the page leaves the foreground; nothing shown resumes it
            // in onResume.
            adapter.pause();
        }
    }

    public void initData() {
        // The share service is the transfer engine; it is bound while this page lives.
        ServiceFactory.bind2(getContext(), new ServiceFactory.ReadyCallback() {
            @Override
            public void onReady() {
                transferManager = (TransferManager) ServiceFactory.getService();
            }
        });
        // The load is scheduled through TaskRunner with arguments 0 and 100 and does not wait for
        // the service callback above.
        TaskRunner.schedule(
                new TaskRunner.TaskCallback2() {
                    @Override
                    public void onPostExecute(Exception error) {
                        loadCollection();
                    }
                },
                0, 100);
    }

    /**
     * The bar starts transparent with the white back icon, matching the scroll listener's
     * below-threshold state.
     */
    private void initTitleBar(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .fitStatusBar(true)
                .showBack(true)
                .bottomLineVisible(false)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getHostActivity().onBackPressed();
                    }
                })
                .backIcon(R.drawable.titlebar_white)
                .backgroundColor(getResources().getColor(R.color.common_white_transparent_0))
                .titleColor(getResources().getColor(R.color.common_textcolor_333333))
                .build();
        titleBar.setConfig(titleBarConfig);
    }

    private void initViews(View view) {
        context = view.getContext();
        recyclerView = view.findViewById(R.id.interactive_list);
        // Removing the item animator makes the in-place replacements from taskListener redraw
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(scrollListener);
        // Three columns is only the initial span; loadCollection switches to one column for
        // non-photo groups.
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        spacingDecoration = new SpacingItemDecoration((int) getHostActivity().getResources().getDimension(R.dimen.common_10));
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setAdapter(createAdapter());
        showLoading();
    }

    /**
     * The header is added before the adapter is attached, so it always occupies position 0, which
     * SpacingItemDecoration skips.
     */
    private ShareContentAdapter createAdapter() {
        adapter = new ShareContentAdapter(ImageCacheUtil.getRequestManagerFor(this), itemClickListener);
        adapter.addHeaderView(createHeader());
        return adapter;
    }


    private void loadCollection() {
        TaskRunner.run(new TaskRunner.TaskCallback() {
            @Override
            public void doInBackground() {
                // Decoding the JSON runs in the background; collection and portalType are assigned
                // there and read in onPostExecute.
                Bundle bundle = getArguments();
                collection = (MessageGroup) AppContext.fromJson(bundle.getString(COLLECTION_ARG));
                portalType = bundle.getString("portal_type");
            }

            @Override
            public void onPostExecute(Exception error) {
                if (collection.category == MediaType.PHOTO) {
                    gridLayoutManager.setSpanCount(3);
                    // Removing before adding keeps exactly one spacing decoration attached even if
                    // loadCollection runs with the decoration already present.
                    recyclerView.removeItemDecoration(spacingDecoration);
                    recyclerView.addItemDecoration(spacingDecoration);
                } else {
                    // Non-photo groups show one item per row with no spacing decoration.
                    gridLayoutManager.setSpanCount(1);
                    recyclerView.removeItemDecoration(spacingDecoration);
                }
                headerView.bind(collection, portalType);
                adapter.setFilter(collection.category, collection);
                adapter.setData(collection.messages);
                hideLoading();
                if (collection != null) {
                    // This page-view event passes the category name without lowercasing, unlike
                    // the per-action events.
                    ShareTracker.logEvent("/F2FCollection", "/0", "/0", portalType,
                            collection.category.name(), collection.getTimestamp() == AccountManager.getInstance().getUid() ?"sender" :"receiver");
                }
            }
        });
    }

    private View createHeader() {
        // The header receives the fragment's FragmentManager so its WhatsApp loading dialog can be
        // shown.
        headerView = new CollectionHeaderView(getContext(), getFragmentManager());
        return headerView;
    }

    /**
     * An offline peer stops the retry with a toast before any background work. Only a task in
     * ERROR state whose error code is not 8 is queued, and it is dispatched only when the item's
     * source is EXPRESS.
     */
    protected void retryTransfer(TransferItem item) {
        if (!PeerConfigLoader.isPeerOnline(item.getTask().getPeerId()))     {
            ToastUtils.show(R.string.share_session_request_user_offline, Toast.LENGTH_SHORT);
            return;
        }

        final TransferItem item1 = item;

        TaskRunner.run(new TaskRunner.TaskCallback() {
            private boolean dispatched = false;

            @Override
            public void doInBackground() {
                List<DownloadItem> retryTasks = new ArrayList<>();
                DownloadItem task = item1.getTask();
                if (task.getState() != DownloadItem.TaskState.ERROR) {
                    return;
                }
                DownloadException downloadException = task.getError();
                if (downloadException != null && downloadException.getCode() == 8) {
                    return;
                }
                retryTasks.add(item1.getTask());

                if (retryTasks.isEmpty()) {
                    return;
                }
                // dispatched is set once a task is queued, even when the source is not EXPRESS and
                // nothing is sent.
                dispatched = true;
                if (item1.getSource() == TransferTask.SourceType.EXPRESS) {
                    dispatchOffline(item1.getDirection(), item1.getTask().getPeerId(), retryTasks);
                }
            }

            @Override
            public void onPostExecute(Exception error) {
                if (!dispatched) {
                    return;
                }
            }
        });
    }

    /**
     * Received items are fetched again with receive, and any other direction is resent to the
     * given peer. Failures, including a service not yet bound, are only logged.
     */
    protected final void dispatchOffline(DownloadItem.Direction direction, final String peerId, List<DownloadItem> retryTasks) {
        try {
            if (direction == DownloadItem.Direction.RECEIVE) {
                transferManager.receive(retryTasks);
            } else {
                transferManager.sendTo(peerId, retryTasks);
            }
        } catch (Exception e1) {
            Logger.error("OfflineCollectionFragment", e1.toString());
        }
    }

    /**
     * Items that have already started are left alone; otherwise only EXPRESS items are passed on
     * with their own direction.
     */
    protected final void sendExpress(TransferItem item) {
        TaskRunner.run(new TaskRunner.TaskCallback() {
            @Override
            public void doInBackground() {
                if (item.isStarted()) {
                    return;
                }

                List<DownloadItem> downloadItems = new ArrayList<>();
                downloadItems.add(item.getTask());

                if (item.getSource() == TransferTask.SourceType.EXPRESS) {
                    dispatchOfflineList(item.getDirection(), downloadItems);
                }
            }

            @Override
            public void onPostExecute(Exception error) {
            }
        });
    }

    protected final void dispatchOfflineList(final DownloadItem.Direction direction, List<DownloadItem> retryTasks) {
        try {
            // The whole task list is dispatched with range arguments 0 and Long.MAX_VALUE.
            transferManager.dispatch(direction, retryTasks, 0, Long.MAX_VALUE);
        } catch (Exception e1) {
            Logger.error("OfflineCollectionFragment", e1.toString());
        }
    }

    /**
     * Reports and tracks the app first, promotion tracking being skipped for HISTORY items. If the
     * resolved status is INSTALLED it hands straight to AppInstaller.install. Otherwise a non-user
     * call for a succeeded InstallItem only closes the share screen when the package is this app
     * and returns. Remaining cases use AppInstaller.install when apps cannot be installed
     * directly, or ActionDispatcher with operationListener so the result comes back to update the
     * row.
     */
    protected void installTask(TransferItem item, boolean isUserAction) {
        DownloadItem task = item.getTask();
        AppItem appItem = (AppItem) task.getMediaItem();
        int status = TransferItem.resolveAppStatus(context, appItem);
        AppStatusReporter.report(task.getFileName(), appItem, status);

        if (item.getSource() != TransferTask.SourceType.HISTORY) {
            PromotionTracker.track(appItem, HotAppList.getHotAppPackages(context).contains(appItem.getPackageName()));
        }

        if (status == PackageUtils.INSTALLED) {
            AppInstaller.install(context, item.getTask().getMediaItem(), task.getSavePath(), getPortalType());
            return;
        }

        AppUsageTracker.mark(appItem);

        if (!isUserAction && item instanceof InstallItem && ((InstallItem) item).isSucceeded()) {
            try {
                // When the installed package is this app itself, the share activity is closed and
                // finished before returning.
                if (appItem.getPackageName().equals(context.getPackageName())) {
                    BaseActivity3 activity = getHostActivity();
                    if (activity != null && activity instanceof ShareActivity) {
                        ((ShareActivity) activity).closeShare();
                        activity.finish();
                    }
                }
                return;
            } catch (Exception e) {
                Logger.error("OfflineCollectionFragment", "p2p install failed!", e);
            }
        }

        if (!PackageUtils.canInstallApps()) {
            if (appItem.getPackageName().equals(context.getPackageName())) {
                BaseActivity3 activity = getHostActivity();
                if (activity != null && activity instanceof ShareActivity) {
                    ((ShareActivity) activity).closeShare();
                    activity.finish();
                }
            }
            AppInstaller.install(context, task.getMediaItem(), task.getSavePath(), getPortalType());
        } else {
            // The share screen is closed before dispatching when the package is this app, in both
            // install paths below.
            if (appItem.getPackageName().equals(context.getPackageName())) {
                BaseActivity3 activity = getHostActivity();
                if (activity != null && activity instanceof ShareActivity) {
                    ((ShareActivity) activity).closeShare();
                    activity.finish();
                }
            }
            ActionDispatcher.getInstance().dispatch(appItem.getKey(), item, appItem,
                    operationListener, false);
        }
    }

    /**
     * Portal label passed to the installers; subclasses can override it.
     */
    protected String getPortalType() {
        return "history";
    }

    /**
     * The status argument is not used; the adapter redraws the item from its own data.
     */
    protected void updateItemState(TransferItem item, int status) {
        if (adapter != null) {
            adapter.refreshItem(item, recyclerView);
        }
    }

    /**
     * Posts the adapter refresh through TaskRunner so it runs after the status changes queued just
     * before it.
     */
    private void refreshItem(final TransferItem item) {
        TaskRunner.run(new TaskRunner.TaskCallback2() {
            @Override
            public void onPostExecute(Exception error) {
                adapter.refreshItem(item, recyclerView);
            }
        });
    }

    private void showLoading() {
        // The tag "sendCode" and the bundle key "message" match the header's loading dialog.
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void hideLoading() {
        // The dialog is dismissed but the field keeps its reference.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // Spacing for a three-column grid; position 0 is the header and gets none
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Full gap in pixels; half of it is used between neighbouring cells.
         */
        private int spacing;

        public SpacingItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Positions start at 1 after the header. With spacing 20, position 1 gets top 20 and
            // left 20, position 2 gets top 20 with left and right 10, position 3 gets top 20 and
            // right 20, and position 5 gets top 10 with left and right 10.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                return;
            }

            // Positions 1 to 3 form the first row, so they get the full top gap and later rows get
            // half.
            if (position <= 3) {
                outRect.top = spacing;
            } else {
                outRect.top = spacing / 2;
            }
            outRect.bottom = 0;

            // With the header at 0, position % 3 of 1, 2 and 0 maps to the left, middle and right
            // columns.
            int modPosition = position % 3;
            if (modPosition == 0) {
                outRect.right = spacing;
            } else if (modPosition == 1) {
                outRect.left = spacing;
            } else if (modPosition == 2) {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
    }
}
