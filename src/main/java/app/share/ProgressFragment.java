/*
 * Drives the progress screen of a share session by turning send and receive callbacks into list
 * items, a running size summary, notifications and follow-up prompts. Callbacks from
 * transferSource feed both the summarizer, which tracks sizes and state, and the shared
 * TransferItemManager, whose listener posts list changes to the RecyclerView adapter. Header
 * redraws go through uiHandler: MSG_UPDATE_SUMMARY redraws the header and, once nothing is
 * running, schedules MSG_FLUSH_PROGRESS, which runs the resume, DRM, storage and upgrade steps.
 * Failures with selected error codes collect in failedRecords, and collectRetryable() turns them
 * into a retry dialog grouped by device. onStart() must run before onDestroy() whenever session is
 * non-null, and the manager listener lives from onViewCreated() until onDestroy().
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.blizchat.R;
import com.meldalia.imt.share.ShareActivity;
import com.lenovo.anyshare.share.session.view.TransSummaryHeaderView;
import com.lenovo.anyshare.share.user.UserFragment;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ProgressFragment extends BaseTransferFragment {
    private static final String PAGE_ROUTE = PathBuilder.create()
            .append("/Transfer")
            .append("/Progress")
            .append("/ShareZoneItem")
            .build();
    /**
     * Gets the root view and activity in onViewCreated(), gets the first chance at key events, and
     * performs automatic resumes and their messages.
     */
    private TransferPresenter presenter = new TransferPresenter();

    /**
     * Set by a received raw-file result with error code 7 when the header asks for a refresh, and
     * cleared by the flush step once the manager reports resumable records.
     */
    private boolean resumePending = false;
    /**
     * Only read in the flush step, where true lets the DRM prompt run even while a resume is still
     * pending.
     */
    private boolean forceResume = false;
    /**
     * Shared by both upgrade dialogs: once either is shown, the flush step no longer calls
     * promptForDrm() and promptUpgradeForPeers() no longer opens its dialog.
     */
    private boolean drmChecked = false;
    /**
     * Set when a resume callback reports isSend false, and no code here clears it, so every later
     * flush skips automatic resume.
     */
    private boolean retryBlocked = false;

    /**
     * Keyed by record id joined to device id, e.g. id "a1" on device "d9" gives "a1d9"; a repeat
     * failure replaces the entry. Cleared when the retry dialog is confirmed or dismissed.
     */
    private Map<String, DownloadItem> failedRecords = new HashMap<>();
    /**
     * Looked up in onViewCreated(); only onKeyDown() checks it for null, so the other uses need
     * the view to exist first.
     */
    private UserFragment userFragment;
    private ItemCreator itemCreator = new ItemCreator();

    /**
     * Holds the running transferred and total sizes and the state shown in the header and
     * notifications; sessions and records start it, and it is finished whenever the manager
     * reports nothing running.
     */
    private TransSummarizer summarizer = new TransSummarizer();

    private TransSummaryHeaderView summaryHeader;
    /**
     * Created once in onStart() and kept across later onStart() calls, so callbacks are registered
     * at most once per instance.
     */
    private ShareRequestManager taskController;
    private RecyclerView recyclerView;

    private boolean autoCollect = false;

    private ProgressListener listener;
    /**
     * Counts receive batches since the last send batch; onSent() resets it to zero.
     */
    private int receiveCount = 0;
    /**
     * Reset to zero whenever a new session arrives while no transfer is running.
     */
    private long lastSendTime = 0;

    /**
     * Gate for updateProgress(): only one progress event per 50 ms gets through. Starts at zero,
     * so the first event always passes.
     */
    private long lastProgressTime = 0;
    private long lastFlushTime = 0;
    /**
     * Becomes true in startProgress() and gates both item collection on pause and summary
     * collection on destroy.
     */
    private boolean collectStarted = false;
    /**
     * Accumulates send and receive counts, the resumed flag and peer ids; onDestroy() hands it to
     * collectSummary().
     */
    public TransferCollector.Stats stats = new TransferCollector.Stats();

    /**
     * Stays unflated until startProgress() decides to show the toolbar guide.
     */
    private ViewStub guideStub;
    /**
     * Non-null only after the stub is inflated; hidden after the delayed post or on any indicator
     * click.
     */
    private View guideView;
    /**
     * Read from the host in onAttach(); the cast means the host activity must be a ShareActivity.
     */
    private boolean isLocal = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isLocal = ((ShareActivity) activity).isLocalMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_session_progress_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the static collected flag on every creation, so a flag set by an earlier instance
        // does not carry into this one.
        TransferCollector.collected = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when progress was started and no transfer is running, a task collects all manager
        // items so stats are gathered when the screen goes to the background.
        if (collectStarted && !TransferItemManager.getInstance().isRunning()) {
            TaskRunner.exec(new TaskRunner.Task("collect") {
                @Override
                public void execute() {
                    TransferCollector.collectItems(AppContext.get(), TransferItemManager.getInstance().getItems());
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected String getPageName() {
        return "progress";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stores the base-class context field; many later methods use it, so they depend on this
        // running first.
        context = view.getContext();

        // The cast requires the inflated layout's root view to be a FrameLayout.
        presenter.attachRoot((FrameLayout) getView());
        presenter.attachActivity(getActivity());

        userFragment = (UserFragment) getChildFragmentManager().findFragmentById(R.id.user);
        // The child fragment must be declared in the layout under R.id.user, since its result is
        // used without a null check.
        userFragment.attachProgressView(getView().findViewById(R.id.progress_content));

        recyclerView = (RecyclerView) getView().findViewById(R.id.listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With a cache size of zero, no off-screen rows are held, so every row that scrolls back
        // is bound again through the adapter.
        recyclerView.setItemViewCacheSize(0);

        // Builds the base-class adapter; the listener and item provider below must be set before
        // any manager change is posted to it.
        adapter = new TransferAdapter(getRequestManager());
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(itemActionListener);
        adapter.setItemProvider(createItemProvider());

        summaryHeader = (TransSummaryHeaderView) getView().findViewById(R.id.header);
        summaryHeader.setTransSummarizer(summarizer);

        // All six indicators share one listener that branches on the view id.
        view.findViewById(R.id.indicator_camera).setOnClickListener(indicatorClickListener);
        view.findViewById(R.id.indicator_photo).setOnClickListener(indicatorClickListener);
        view.findViewById(R.id.indicator_video).setOnClickListener(indicatorClickListener);
        view.findViewById(R.id.indicator_app).setOnClickListener(indicatorClickListener);
        view.findViewById(R.id.indicator_music).setOnClickListener(indicatorClickListener);
        view.findViewById(R.id.indicator_file).setOnClickListener(indicatorClickListener);

        guideStub = (ViewStub) getView().findViewById(R.id.send_guide);

        // Removed again in onDestroy() before the manager is released.
        TransferItemManager.getInstance().addListener(transListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // These callbacks are removed in onDestroy() only when session is non-null.
        if (taskController == null) {
            // cardListener turns loaded peer apps and share notices into manager items.
            taskController = new ShareRequestManager(getHostActivity(), cardListener);
            // session and transferSource come from the base class and must already be set when
            // onStart() runs.
            taskController.attachSession(session, transferSource);
            transferSource.addSendCallback(sendCallback);
            transferSource.addReceiveCallback(receiveCallback);
        }

    }

    public void startProgress() {
        //init userFragment
        userFragment.getView().setVisibility(View.VISIBLE);
        userFragment.onShow();

        // Hands collectRetryable() to TaskRunner.schedule with the arguments 0 and 1000; the
        // callback tries only while no transfer runs, and collectRetryable() itself also returns
        // early when not resumed or without failures or peers.
        TaskRunner.schedule(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                if (!TransferItemManager.getInstance().isRunning())
                    collectRetryable();
            }
        }, 0, 1000);
        // Marks progress as started so onPause() and onDestroy() also report collected data.
        collectStarted = true;

        // The guide shows only while the preference returns false; it is then set to true so later
        // calls skip inflating it.
        if (!GuidePrefs.shouldShowToolbarGuide()) {
            guideView = guideStub.inflate();
            GuidePrefs.setShouldShowToolbarGuide(true);
            // After a delay of 6 * 1000, re-posts through TaskRunner.post to hide the guide,
            // checking first that it still exists.
            TaskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TaskRunner.post(new TaskRunner.TaskCallback2() {
                        @Override
                        public void callback(Exception e) {
                            if (guideView != null)
                                guideView.setVisibility(View.GONE);
                        }
                    });
                }
            }, 6 * 1000);
        }
    }

    @Override
    public void onDestroy() {
        // taskController and the callbacks are set up in onStart(). They are torn down only when session
        // is non-null, so onStart() must have run in that case.
        if (session != null) {
            taskController.detachSession();
            transferSource.removeSendCallback(sendCallback);
            transferSource.removeReceiveCallback(receiveCallback);
        }

        // Drops queued header and flush messages so none of them runs against this destroyed
        // fragment.
        uiHandler.removeMessages(MSG_UPDATE_SUMMARY);
        uiHandler.removeMessages(MSG_FLUSH_PROGRESS);
        uiHandler.removeMessages(MSG_UPDATE_PROGRESS);

        // The summary is only reported when startProgress() ran, so sessions that never began
        // report nothing.
        if (collectStarted) {
            TransferCollector.collectSummary(getActivity(), TransferItemManager.getInstance().getItems(), stats);
        }
        // The listener is removed before the manager singleton is released, so no later change is
        // posted to this fragment's adapter.
        TransferItemManager.getInstance().removeListener(transListener);
        TransferItemManager.release();

        // Released here because handleResult() looks up installed apps through this singleton.
        InstalledApps.release();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // The presenter, then the user fragment, then the base class each get the key; the first
        // one that returns true consumes it.
        if (presenter.onKeyDown(keyCode)) {
            return true;
        }
        if (userFragment != null && userFragment.onKeyDown(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode);
    }

    public UserFragment getUserFragment() {
        return userFragment;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Combines peer ids, an idle flag that is the negation of isRunning(), and total and failed
     * counts from the manager into one summary.
     */
    public TransSummary buildSummary() {
        List<String> peerIds = TransferItemManager.getInstance().getPeerIds();
        boolean idle = !TransferItemManager.getInstance().isRunning();

        int total = TransferItemManager.getInstance().getTotalCount();
        int failed = TransferItemManager.getInstance().getFailedCount();

        return summarizer.summarize(peerIds, idle, total, failed);
    }

    public TransSummarizer getSummarizer() {
        return summarizer;
    }

    /**
     * Throttled to one call per 50 ms: events at 1000, 1030 and 1060 ms let 1000 through, drop
     * 1030 (30 < 50) and pass 1060 (60 >= 50). A dropped event updates neither the summarizer, the
     * manager nor the notification.
     */
    private void updateProgress(DownloadItem record, long total, long progress) {
        long current = System.currentTimeMillis();
        if (current - lastProgressTime < 50) {
            return;
        }
        lastProgressTime = current;

        summarizer.updateProgress(record, total, progress);
        TransferItemManager.getInstance().updateProgress(record, total, progress);

        // Both casts assume the host is a ShareActivity; the notification shows the summarizer's
        // transferred and total sizes.
        ShareNotifier.showProgressNotification((ShareActivity) getActivity(), ((ShareActivity) getActivity()).notificationHelper, summarizer.getTransferredSize(), summarizer.getTotalSize());
    }

    /**
     * Thumbnail results only reach the manager; full results also update the summarizer, the
     * notification and app-receipt stats.
     */
    private void handleResult(DownloadItem record, boolean isSuccess, DownloadException e, boolean thumb) {
        // Stamping the time here means a progress event arriving within 50 ms after a result is
        // dropped by updateProgress().
        lastProgressTime = System.currentTimeMillis();

        if (thumb) {
            TransferItemManager.getInstance().onThumbnailResult(record);
        } else {
            TransferItemManager.getInstance().onResult(record, isSuccess, e);
        }

        //don't deal with thumb result
        if (!thumb) {
            summarizer.onResult(record, isSuccess, e);

            // While any transfer runs the progress notification is refreshed; once idle a result
            // notification replaces it, marked successful only when the failed count is zero.
            if (TransferItemManager.getInstance().isRunning()) {
                ShareNotifier.showProgressNotification((ShareActivity) getActivity(), ((ShareActivity) getActivity()).notificationHelper, summarizer.getTransferredSize(), summarizer.getTotalSize());
            } else {
                ShareNotifier.showResultNotification((ShareActivity) getActivity(), ((ShareActivity) getActivity()).notificationHelper, TransferItemManager.getInstance().getFailedCount() == 0);
            }

            // The content item is cast to AppItem, so every APP or GAME record must carry one. The
            // second flag is whether the package is installed, the third is true when it is not
            // installed or the installed entry reports isUpdated().
            if (isSuccess && (record.getContentType() == MediaType.APP || record.getContentType() == MediaType.GAME)) {
                AppItem item = (AppItem) record.getContentItem();
                InstalledApps.Entry app = InstalledApps.getInstance().find(item.getPackageName());
                TransferCollector.collectAppReceived(item, app != null, app == null || app.isUpdated());
            }
        }
    }

    /**
     * Every manager change is re-posted through TaskRunner.post before the adapter or RecyclerView
     * is touched.
     */
    private final TransferItemManager.Listener transListener = new TransferItemManager.Listener() {
        @Override
        public void onItemChanged(final TransferItemManager.Listener.Action action, final Object param) {
            TaskRunner.post(new TaskRunner.TaskCallback2() {
                @Override
                public void callback(Exception e) {

                    // Captured before the change: for ADD the list scrolls to this old item count,
                    // and for ADD_LIST it is the base of the scroll target.
                    int insert = adapter.getItemCount();
                    switch (action) {
                        case ADD:
                            adapter.addItem((ListItem) param);
                            recyclerView.smoothScrollToPosition(insert);
                            break;
                        case UPDATE:
                            adapter.updateItem((ListItem) param, recyclerView);
                            break;
                        case DEL:
                            adapter.removeItem((ListItem) param);
                            break;
                        case ADD_LIST:
                            List<ListItem> batch = (List<ListItem>) param;
                            if (batch != null && !batch.isEmpty()) {
                                adapter.addItems((List<ListItem>) param);
                                int offset = 0;
                                // count only the leading session headers
                                Iterator<ListItem> iterator = batch.iterator();
                                // The loop stops at the first item that is not a SessionHeader; a
                                // batch [header, header, item] gives offset 2, while [item,
                                // header] gives 0.
                                while (iterator.hasNext() && iterator.next() instanceof SessionHeader) {
                                    offset++;
                                }
                                // With 10 rows and offset 2 the target becomes 11, the second new
                                // header; with offset 0 it stays at 10, the first new row.
                                if (offset > 0) insert += offset - 1;
                                recyclerView.smoothScrollToPosition(insert);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onItemReplaced(final Object origin, final Object target) {
            TaskRunner.post(new TaskRunner.TaskCallback2() {
                @Override
                public void callback(Exception e) {
                    // A replacement with itself only refreshes that row; a different target moves
                    // the row and refreshes its whole group.
                    if (origin != target) {
                        // Both positions are read before replaceItem(), because afterwards the
                        // origin may no longer be found in the adapter.
                        int originPos = adapter.indexOf((ListItem) origin);
                        int targetPos = adapter.indexOf((ListItem) target);

                        adapter.replaceItem((ListItem) origin, (ListItem) target);
                        adapter.notifyItemMoved(originPos, targetPos);
                        // The group list must hold at least one item, since its first element
                        // gives the start of the changed range.
                        List<ShareItem> transItems = TransferItemManager.getInstance().getGroupItems((ShareItem) origin);
                        int pos = adapter.indexOf((ListItem) transItems.get(0));
                        for (ShareItem transItem : transItems) {
                            TransferItem transferItem = (TransferItem) transItem;
                            transferItem.setFlags(255);
                            adapter.updateItem(transferItem, recyclerView);
                        }
                        // The changed range starts at the first group item and spans the group
                        // size, e.g. position 4 with three items refreshes rows 4 to 6.
                        adapter.notifyItemRangeChanged(pos, transItems.size());
                    } else {
                        adapter.updateItem((ListItem) origin, recyclerView);
                    }
                }
            });
        }
    };

    /**
     * Groups the recorded failures by device, skipping devices that are not connected, and offers
     * a retry dialog for the rest.
     */
    private void collectRetryable() {
        // No work is done unless isResumed() is true, there are recorded failures and at least one
        // peer is known.
        if (!isResumed() || failedRecords.isEmpty() || PeerConfigLoader.getPeers().isEmpty()) {
            return;
        }
        TaskRunner.run(new TaskRunner.TaskCallback() {
            // Fields of the task carry the grouping from execute() to callback(); each run builds
            // a new map.
            HashMap<String, List<DownloadItem>> device2Records = new HashMap<String, List<DownloadItem>>();
            int total = 0;

            @Override
            public void execute() {
                // Failures r1 and r2 on connected d1 and r3 on disconnected d2 give {d1: [r1, r2]}
                // and a total of 2.
                for (DownloadItem record : failedRecords.values()) {
                    if (!PeerConfigLoader.isConnected(record.getDeviceId())) continue;

                    List<DownloadItem> records = device2Records.get(record.getDeviceId());
                    if (records == null) {
                        records = new ArrayList<DownloadItem>();
                        device2Records.put(record.getDeviceId(), records);
                    }
                    records.add(record);
                    total++;
                }
            }

            @Override
            public void callback(Exception e) {
                // When every failed device is disconnected the map stays empty and no dialog
                // appears.
                if (device2Records.isEmpty()) {
                    return;
                }
                showRetryDialog(device2Records, total);
            }
        });
    }

    /**
     * Distinct what codes for uiHandler; DELAY_FLUSH_PROGRESS is the delay passed to
     * sendEmptyMessageDelayed() for the flush.
     */
    private static final int MSG_UPDATE_PROGRESS = 0x1001;
    private static final int MSG_UPDATE_SUMMARY = 0x1002;
    private static final int MSG_FLUSH_PROGRESS = 0x1003;
    private static final int DELAY_FLUSH_PROGRESS = 200;

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment and all messages run there.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SUMMARY:
                    summaryHeader.updateSummary(getActivity(), summarizer.getState(), summarizer.getTransferredSize(), summarizer.getTotalSize());

                    // Removing the pending flush and sending it again debounces it: idle updates
                    // at 0 and 150 ms yield one flush at 350 ms, and while transfers run no flush
                    // is queued.
                    uiHandler.removeMessages(MSG_FLUSH_PROGRESS);
                    if (!TransferItemManager.getInstance().isRunning()) {
                        uiHandler.sendEmptyMessageDelayed(MSG_FLUSH_PROGRESS, DELAY_FLUSH_PROGRESS);
                    }
                    break;
                case MSG_FLUSH_PROGRESS:
                    summaryHeader.updateState(getActivity(), summarizer.getState());

                    // Resume and the DRM prompt exclude each other in one flush. If no resumable
                    // records exist, resumePending stays true and the next flush tries again.
                    if (resumePending && !retryBlocked) {
                        List<DownloadItem> retryable = TransferItemManager.getInstance().getResumableRecords();
                        if (!retryable.isEmpty()) {
                            resumePending = false;

                            presenter.resumeTransfer(context, retryable, new ResumeTask.Callback() {
                                @Override
                                public void onResult(String text, List<DownloadItem> batches, boolean isSend) {
                                    presenter.showMessage(text);
                                    // Latches to true once any resume reports isSend, and is never
                                    // set back to false.
                                    if (!stats.resumed) stats.resumed = isSend;
                                    if (!isSend) {
                                        retryBlocked = true;
                                    }
                                }
                            });
                        }
                    } else if ((!resumePending || forceResume) && TransferItemManager.getInstance().hasDrmItems() && !drmChecked) {
                        promptForDrm();
                    }

                    // Set by a received file stored outside the current storage path; shown once
                    // and then cleared to an empty string.
                    if (!TextUtils.isEmpty(pendingStoragePath)) {
                        showUserMsg(context.getResources().getString(
                                R.string.share_session_trans_switch_storage_auto, pendingStoragePath));
                        pendingStoragePath = "";
                    }
                    if (TransferItemManager.getInstance().needPeerUpgrade()) {
                        promptUpgradeForPeers();
                    }
                    // Refreshes the peer ids in stats on every flush, so the destroy summary holds
                    // the latest list.
                    stats.setPeerIds(TransferItemManager.getInstance().getPeerIds());

                    // Item collection and one upgrade check per known peer run as an idle task,
                    // outside the handler.
                    TaskRunner.execIdle(new TaskRunner.Task("extra task") {
                        @Override
                        public void execute() {
                            TransferCollector.collectItems(AppContext.get(), TransferItemManager.getInstance().getItems());
                            ShareTypes.ShareDispatcher dispatcher = UpgradeCenter.getDispatcher(ShareTypes.ConnectionKind.Peer);
                            List<AppConfig> devices = PeerConfigLoader.getPeers();
                            for (AppConfig peer : devices) {
                                checkPeerUpgrade(dispatcher, peer);
                            }
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches a peer's upgrade info over HTTP; any non-200 status or exception, including JSON
     * parsing, yields null, which checkPeerUpgrade() reads as no task.
     */
    private class PeerUpgradeSource implements ShareTypes.ShareRequestSource {
        AppConfig peer;

        PeerUpgradeSource(AppConfig peer) {
            this.peer = peer;
        }

        @Override
        public UpgradeTask get() {
            // The URL is built from the peer's ip and port with a fixed upgrade query.
            String url = StringFormatter.format("http://%s:%d/upgrade?method=request_info", peer.ip, peer.port);
            UrlResult response;
            try {
                response = UrlParams.request("peer_upgrade", url, null, 15000, 15000);
                if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    Logger.debug("TS.ProgFragment", "request upgrade info error:" + response.getContent());
                    return null;
                }
                JSONObject json = new JSONObject(response.getContent());
                return new UpgradeTask(ShareTypes.ConnectionKind.Peer, json, false);
            } catch (Exception e) {
                Logger.error("TS.ProgFragment", "request upgrade info failed:", e);
                return null;
            }
        }
    }

    /**
     * Skips peers the dispatcher rejects and dispatches only a non-null task newer than the local
     * one; exceptions are logged and swallowed, so one failing peer does not stop the loop over
     * the others.
     */
    private void checkPeerUpgrade(ShareTypes.ShareDispatcher dispatcher, AppConfig peer) {
        if (!dispatcher.accept(peer)) {
            return;
        }
        UpgradeTask localTask = UpgradeCenter.getLocalTask();
        try {
            UpgradeTask task = dispatcher.create(new PeerUpgradeSource(peer));
            if (task == null || !task.isNewerThan(localTask)) {
                return;
            }
            dispatcher.dispatch(task);
        } catch (Exception e) {
            Logger.error("TS.ProgFragment", "do check upgrade failed:", e);
        }
    }

    /**
     * Peers whose "peer_drm" capability is missing or below version 2 are gathered: A at version
     * 2, B without it and C at version 1 give [B, C]. drmChecked is set only when a dialog is
     * shown.
     */
    public void promptForDrm() {
        List<AppConfig> needUpgrade = new ArrayList<>();
        for (AppConfig client : PeerConfigLoader.getPeers()) {
            AppConfig.UpdateEntry entry = client.getCapability("peer_drm");
            if (entry == null || entry.version < 2) {
                needUpgrade.add(client);
            }
        }
        if (!needUpgrade.isEmpty()) {
            UpgradeDialogs.showUpgradeDialog(getActivity(), 1, needUpgrade, listener);
            drmChecked = true;
        }
    }

    /**
     * Every media item of every pair gets a message, whatever the peer's upgrade state. Peers
     * needing an upgrade are keyed by id, so a peer in several pairs appears once in the dialog.
     */
    public void promptUpgradeForPeers() {
        final List<Pair<AppConfig, List<MediaItem2>>> items = TransferItemManager.getInstance().getUpgradeRequests();
        final Map<String, AppConfig> needUpgrade = new HashMap<String, AppConfig>();
        for (Pair<AppConfig, List<MediaItem2>> pair : items) {
            AppConfig client = pair.first;
            if (client.needUpgrade()) {
                needUpgrade.put(client.id, client);
            }

            for (MediaItem2 item : pair.second) {
                showUserMsg(UpgradeDialogs.buildUpgradeMessage(getActivity(), 2, client, item));
            }
        }

        if (!needUpgrade.isEmpty() && !drmChecked) {
            UpgradeDialogs.showUpgradeDialog(getActivity(), 2, new ArrayList<AppConfig>(needUpgrade.values()), listener);
            drmChecked = true;
        }
    }

    /**
     * Only failures whose exception code is 1, 2, 7 or 12 are kept; any other outcome, a success,
     * a null exception or another code, removes the same key, so a later success clears an earlier
     * failure.
     */
    private void recordFailure(DownloadItem record, boolean isSuccess, DownloadException e) {
        if (!isSuccess
                && e != null
                && (e.getCode() == 2
                || e.getCode() == 1
                || e.getCode() == 12
                || e.getCode() == 7)) {
            failedRecords.put(record.getId() + record.getDeviceId(), record);
        } else {
            failedRecords.remove(record.getId() + record.getDeviceId());
        }
    }

    /**
     * Receives events for outgoing transfers; records with a non-empty group id skip the
     * summarizer in the started, progress and result callbacks.
     */
    private final SendCallback sendCallback = new SendCallback() {

        @Override
        public void onSessions(List<TransSession> sessions) {
            Logger.debug("TS.ProgFragment", "SendCallback onSessions() : " + sessions.size());

            // A session arriving while nothing runs restarts the summarizer and clears
            // lastSendTime before the manager learns of the session.
            if (!TransferItemManager.getInstance().isRunning()) {
                lastSendTime = 0;
                summarizer.start();
            }
            TransferItemManager.getInstance().addSessions(sessions);
        }

        @Override
        public void onSent(Collection<DownloadItem> batches) {
            Logger.debug("TS.ProgFragment", "SendCallback onSent() : " + batches.size());
            receiveCount = 0;
            List<DownloadItem> sendOnly = new ArrayList<DownloadItem>();
            for (DownloadItem item : batches) {
                // Only items that report isSend() are kept; the rest are dropped from this batch.
                if (!item.isSend()) continue;
                sendOnly.add(item);
            }
            if (!sendOnly.isEmpty()) {
                // Without an account myId stays 0; authorId comes from the peer's "uuid" property
                // only when it is a positive decimal number, otherwise it stays 0.
                UserProfile my = AccountManager.getInstance().getAccount();
                long authorId = 0L;
                long myId = my != null ? my.uuid : 0L;

                // The peer and the session are taken from the first item, so one batch is treated
                // as coming from one device and session.
                AppConfig p = PeerConfigLoader.getPeer(sendOnly.get(0).getDeviceId());
                if (p != null) {
                    String uuid = p.getProperty("uuid");
                    try {
                        // A positive digit string past the long range, e.g.
                        // "99999999999999999999", passes the pattern but makes Long.valueOf throw;
                        // the catch leaves authorId at 0.
                        if (isPositiveNumber(uuid)) {
                            authorId = Long.valueOf(uuid);
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                TransferItemManager.getInstance().addRecords(sendOnly, TransferItemManager.getInstance().findSession(sendOnly.get(0).getSessionId()),
                        myId, authorId);
            }
            // A batch of exactly one grouped record is only reported as a message; it skips the
            // summarizer, the header and the send count.
            if (isSingleGroupRecord(sendOnly)) {
                TransferCollector.collectSendMessage(context);
                return;
            }
            for (DownloadItem record : sendOnly) {
                summarizer.addRecord(record);
            }
            // The header decides whether to redraw; callers pass true for records and results and
            // false for progress ticks.
            if (summaryHeader.needRefresh(true)) {
                uiHandler.sendEmptyMessage(MSG_UPDATE_SUMMARY);
            }
            // An empty send-only list still reaches this point and adds zero.
            stats.sendCount += sendOnly.size();
        }

        @Override
        public void onStarted(DownloadItem record, long size) {
            Logger.debug("TS.ProgFragment", "SendCallback started() : " + record);
            if (!TextUtils.isEmpty(record.getGroupId())) return;
            summarizer.start();
            summarizer.addRecord(record);
            if (summaryHeader.needRefresh(true)) {
                uiHandler.sendEmptyMessage(MSG_UPDATE_SUMMARY);
            }
        }

        @Override
        public void onProgress(DownloadItem record, long size, long progress) {
            if (!TextUtils.isEmpty(record.getGroupId())) return;
            Logger.debug("TS.ProgFragment", "SendCallback onProgress()  record : " + record.getDescription());
            Logger.debug("TS.ProgFragment", "SendCallback onProgress() : " + progress + " / " + size);

            updateProgress(record, size, progress);
            if (summaryHeader.needRefresh(false)) {
                uiHandler.sendEmptyMessage(MSG_UPDATE_SUMMARY);
            }
        }

        @Override
        public void onResult(DownloadItem record, boolean isSuccess, DownloadException e) {
            Logger.debug("TS.ProgFragment", "SendCallback onResult() "
                    + (isSuccess ? "complete" : "error") + " : " + record);

            // Grouped records skip handleResult() and the header, yet still reach CompletedRecords
            // and the failure map.
            if (TextUtils.isEmpty(record.getGroupId())) {
                handleResult(record, isSuccess, e, false);
                if (summaryHeader.needRefresh(true)) {
                    uiHandler.sendEmptyMessage(MSG_UPDATE_SUMMARY);
                }
            }
            if (isSuccess) {
                CompletedRecords.add(record);
            }

            recordFailure(record, isSuccess, e);
            // Only single app items carrying the force-upgrade portal extra report to
            // ForceUpgradeHelper, with the peer looked up by device id.
            if (record.getMessageKind() == DownloadItem.MessageKind.ITEM
                    && record.getContentType() == MediaType.APP) {
                MediaItem2 mediaItem2 = record.getContentItem();
                if (mediaItem2 != null && mediaItem2.hasExtra("extra_trans_force_upgrade_portal")) {
                    ForceUpgradeHelper.onAppSent(PeerConfigLoader.getPeer(record.getDeviceId()), isSuccess,
                            mediaItem2.getStringExtra("extra_trans_force_upgrade_portal"));
                }
            }
            // Once idle, the summarizer is finished and the retry check runs at once instead of
            // waiting for the scheduled one.
            if (!TransferItemManager.getInstance().isRunning()) {
                summarizer.finish();
                collectRetryable();
            }
        }
    };

    /**
     * Receives events for incoming transfers; raw-file results with a group id skip the summary
     * but still finish the summarizer once idle.
     */
    private final ReceiveCallback receiveCallback = new ReceiveCallback() {

        @Override
        public void onSession(TransSession session) {
            Logger.debug("TS.ProgFragment", "ReceiveCallback onSession() : " + session.getId());

            if (!TransferItemManager.getInstance().isRunning()) {
                lastSendTime = 0;
                summarizer.start();
            }
            // The single session is wrapped in a list because the manager only takes lists.
            List<TransSession> sessions = new ArrayList<TransSession>();
            sessions.add(session);
            TransferItemManager.getInstance().addSessions(sessions);
        }

        @Override
        public void onReceived(final Collection<DownloadItem> batches) {
            Logger.debug("TS.ProgFragment", "ReceiveCallback onReceived() : " + batches.size());
            // The cast needs the incoming collection to be a List; the empty check must come
            // first, since get(0) follows.
            final List<DownloadItem> receiveOnly = (List<DownloadItem>) batches;
            if (receiveOnly.isEmpty()) {
                return;
            }

            // Both ids come from the same peer "uuid", so sender and receiver end up equal, or
            // both 0 when the property is missing or not a positive number.
            long senderId = 0;
            long receiverId = 0;
            AppConfig p = PeerConfigLoader.getPeer(receiveOnly.get(0).getDeviceId());
            if (p != null) {
                String uuid = p.getProperty("uuid");
                try {
                    if (isPositiveNumber(uuid)) {
                        senderId = Long.valueOf(uuid);
                        receiverId = senderId;
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            TransferItemManager.getInstance().addRecords(batches, TransferItemManager.getInstance().findSession(receiveOnly.get(0).getSessionId()),
                    receiverId, senderId);
            // A phone received from is known from its offer on: the session lists it.
            uiHandler.post(() -> userFragment.onShow());

            // Counted before the grouped-record check, so single grouped batches also raise the
            // count.
            receiveCount++;

            if (isSingleGroupRecord(receiveOnly)) {
                TransferCollector.collectReceiveMessage(context);
                return;
            }

            for (DownloadItem record : batches) {
                summarizer.addRecord(record);
            }
            if (summaryHeader.needRefresh(true)) {
                uiHandler.sendEmptyMessage(MSG_UPDATE_SUMMARY);
            }

            // Collection of this batch is queued rather than run inline; getActivity() is read
            // when the task runs.
            TaskRunner.execQueued(new TaskRunner.Task("TransferStats") {
                @Override
                public void execute() {
                    TransferCollector.collectItems(getActivity(), batches);
                }
            });

            stats.receiveCount += receiveOnly.size();
        }

        @Override
        public void onStarted(DownloadItem record, boolean thumb) {
            Logger.debug("TS.ProgFragment", "ReceiveCallback onStarted() : " + (thumb ? "thumbnail " : "raw file "));
            // Grouped records neither restart the summarizer nor add to it.
            if (!TextUtils.isEmpty(record.getGroupId())) return;

            summarizer.start();
            summarizer.addRecord(record);
            if (summaryHeader.needRefresh(true)) {
                uiHandler.sendEmptyMessage(MSG_UPDATE_SUMMARY);
            }
        }

        @Override
        public void onProgress(DownloadItem record, long size, long progress) {
            if (!TextUtils.isEmpty(record.getGroupId())) return;

            Logger.debug("TS.ProgFragment", "ReceiveCallback onProgress()  record : " + record.getDescription());
            Logger.debug("TS.ProgFragment", "ReceiveCallback onProgress() : " + progress + " / " + size);

            updateProgress(record, size, progress);
            if (summaryHeader.needRefresh(false)) {
                uiHandler.sendEmptyMessage(MSG_UPDATE_SUMMARY);
            }
        }

        @Override
        public void onResult(DownloadItem record, boolean isSuccess,
                                 DownloadException e, boolean thumb) {
            Logger.debug("TS.ProgFragment", "ReceiveCallback onResult() "
                    + (thumb ? "thumbnail " : "raw file ")
                    + (isSuccess ? "complete" : "error"));

            // Thumbnail results go only to handleResult(); they never finish the summarizer.
            if (thumb) {
                handleResult(record, isSuccess, e, true);
            } else {
                if (TextUtils.isEmpty(record.getGroupId())) {
                    handleResult(record, isSuccess, e, false);
                    if (summaryHeader.needRefresh(true)) {
                        // resumePending is only raised inside the refresh branch, so the queued
                        // summary update leads to the flush that tries the resume.
                        if (e != null && e.getCode() == 7) {
                            resumePending = true;
                        }
                        uiHandler.sendEmptyMessage(MSG_UPDATE_SUMMARY);
                    }

                    if (isSuccess) {
                        // For a file outside the current storage path, keeps the prefix up to and
                        // including the app root directory name: "/x/y/ROOT/a.jpg" with root name
                        // "ROOT" gives "/x/y/ROOT".
                        if (!record.getFilePath().startsWith(AppState.getInstance().getStoragePath())) {
                            String recordPath = record.getFilePath();
                            String uuid = AppPaths.getRootDirName(context);
                            pendingStoragePath = recordPath.substring(0, recordPath.indexOf(uuid) + uuid.length());
                        }
                    }

                    TransferItemManager.getInstance().updateVerifyState(record, ShareItem.VerifyState.OTHER, ShareItem.VerifyState.WAIT);
                }

                // Runs for grouped and ungrouped raw-file results alike, so the summarizer
                // finishes whenever the last transfer ends.
                if (!TransferItemManager.getInstance().isRunning()) {
                    summarizer.finish();
                }
            }
        }
    };

    @Override
    protected void onItemClick(TransferItem item, int position) {
        TransferItemManager.getInstance().onItemClick(item);
    }

    /**
     * Starts as null; TextUtils.isEmpty() in the flush step treats null and "" alike.
     */
    private String pendingStoragePath;

    /**
     * "123" passes; "0", "0123", "-5", "1.5", "" and null all fail, since the pattern demands a
     * leading digit 1-9 and only digits after it.
     */
    private boolean isPositiveNumber(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        return Pattern.matches("^[1-9]\\d*$", input);
    }

    /**
     * Logs the text, then posts a TextMessage with no second argument into the manager, so it
     * appears in the list like other items.
     */
    public void showUserMsg(final String message) {
        Logger.info("TS.ProgFragment", "showUserMsg() " + message);

        TaskRunner.post(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                TextMessage textMsg = new TextMessage(message, null);
                TransferItemManager.getInstance().addItem(textMsg);
            }
        });
    }

    /**
     * Needs onStart() to have created taskController.
     */
    public void showDevice(AppConfig client) {
        taskController.loadPeerApps(client);
    }

    /**
     * Both events become manager items: loaded apps as the session object itself, notices as a
     * TextMessage of sender and text.
     */
    private final class TransProgressListener implements ShareRequestManager.ShareRequestListener {

        @Override
        public void onAppsLoaded(ShareUserSession se) {
            TransferItemManager.getInstance().addItem(se);
        }

        @Override
        public void onShareNotice(String sender, String message) {
            final TextMessage notice = new TextMessage(sender, message);
            TransferItemManager.getInstance().addItem(notice);
        }
    }
    private final TransProgressListener cardListener = new TransProgressListener();

    /**
     * A null or empty map does nothing; with no peers at all only the disconnected tip shows.
     * Otherwise each device's records are resent in the SEND direction, then the whole list is
     * refreshed.
     */
    protected final void retryFailed(final HashMap<String, List<DownloadItem>> failed) {
        if (failed == null || failed.isEmpty()) {
            return;
        }
        if (PeerConfigLoader.getPeers().isEmpty()) {
            userFragment.showDisconnectedTip();
            return;
        }
        TaskRunner.run(new TaskRunner.TaskCallback() {

            @Override
            public void execute() {
                for (Map.Entry<String, List<DownloadItem>> entry : failed.entrySet()) {
                    resendRecords(DownloadItem.Direction.SEND, entry.getKey(), entry.getValue());
                }
            }

            @Override
            public void callback(Exception e) {
                // The refresh is posted to the RecyclerView so the adapter is notified from the
                // view's own thread.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * True only when every record has an error with code 7; a record with no error or another code
     * makes it false, and an empty map gives true.
     */
    private boolean isAllCancelable(HashMap<String, List<DownloadItem>> failes) {
        Iterator<List<DownloadItem>> iterator = failes.values().iterator();
        while (iterator.hasNext()) {
            List<DownloadItem> batches = iterator.next();
            for (DownloadItem err : batches) {
                DownloadException e = err.getError();
                if (e == null || e.getCode() != 7) {
                    return false;
                }
            }
        }
        return true;
    }
    private PresenterDialogFragment retryDialog = null;
    private void showRetryDialog(final HashMap<String, List<DownloadItem>> failed, int totalFailed) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Only one retry dialog at a time: a new one is skipped while the previous instance still
        // reports isResumed().
        if (retryDialog != null && retryDialog.isResumed()) {
            return;
        }

        // The title is set only when every failure has code 7, otherwise it is an empty string;
        // the content includes the failed count.
        retryDialog = ConfirmDialogFragment.create()
                .setTitle(isAllCancelable(failed) ? context.getString(R.string.share_session_retry_dialog_title) : "")
                .setContent(context.getString(R.string.share_session_retry_dialog_content, totalFailed))
                .setOkButton(context.getString(R.string.share_session_retry_dialog_ok_button))
                .setCancelButton(context.getString(R.string.common_operate_cancel_caps))
                .setOnOkListener(new DialogCallbacks.ActionListener() {
                    @Override
                    public void onAction() {
                        // The dialog keeps its own grouped map, so clearing failedRecords right
                        // after starting the retry does not affect it. Cancel also clears, so
                        // declined failures return only if they fail again.
                        retryFailed(failed);
                        failedRecords.clear();
                        retryDialog = null;
                    }
                }).setOnCancelListener(new DialogCallbacks.DismissListener() {
                    @Override
                    public void onDismiss() {
                        failedRecords.clear();
                        retryDialog = null;
                    }
                }).show(context, "retry_dialog");
    }

    private ChatAction itemActionListener = new ChatAction() {

        @Override
        public void onItemAction(ChatAction.ItemAction action, List<TransferItem> items) {
            switch (action) {
                // Batch retries go through the override below, which checks only the first item's
                // device.
                case RETRY: {
                    retryItems(items);
                    Tracker.clickVe(PathBuilder.createFrom("/F2F")
                            .append("/Retry")
                            .append("/0")
                            .build());
                    break;
                }
                case CANCEL: {
                    cancelItems(items);
                    Tracker.clickVe(PathBuilder.createFrom("/F2F")
                            .append("/Cancel")
                            .append("/0")
                            .build());
                    break;
                }
                // Each item in the batch is installed in turn.
                case APP_ALL_INSTALL: {
                    for (TransferItem item : items) {
                        installItem(item);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onMediaList(List<MediaItem2> mediaItem2List, int index) {
            OfflineDetailOpener.launchCollectionDetail(getContext(), mediaItem2List, index, "trans");
        }

        // Single items support view, retry and cancel; groups only support view, and other entry
        // types are ignored.
        @Override
        public void onAction(ChatAction.ChatActionType action, ChatEntry entry) {
            if (entry instanceof TransferItem) {
                TransferItem item = (TransferItem) entry;
                switch (action) {
                    case VIEW: {
                        OfflineDetailOpener.openDetail(getHostActivity(), entry, "trans");
                        break;
                    }
                    case RETRY: {
                        retryItem(item);
                        break;
                    }
                    case CANCEL: {
                        cancelItem(item);
                        break;
                    }
                    default:
                        break;


                }
            } else if (entry instanceof TransferGroup) {
                switch (action) {
                    case VIEW:
                        OfflineDetailOpener.openDetail(getHostActivity(), entry, "trans");
                        break;
                    default:
                        break;
                }
            }
        }

        // Message actions are accepted and ignored.
        @Override
        public void onMessageAction(ChatAction.ChatActionType action, ChatMessage msgEntry, int msgItemIndex, int entryIndex) {
        }
    };

    /**
     * Connection is checked only for the first item's device, so a batch is assumed to belong to
     * one device.
     */
    @Override
    protected void retryItems(List<TransferItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (!PeerConfigLoader.isConnected(items.get(0).getDeviceId())) {
            userFragment.showDisconnectedTip();
        } else {
            super.retryItems(items);
        }
    }

    /**
     * A disconnected device shows the tip instead of retrying.
     */
    @Override
    protected void retryItem(TransferItem item) {
        if (!PeerConfigLoader.isConnected(item.getRecord().getDeviceId())) {
            userFragment.showDisconnectedTip();
        } else {
            super.retryItem(item);
        }
    }

    /**
     * Set by the host through setListener(); onSelectType() comes from the indicators, onAddItem()
     * from the camera, and the listener is also handed to UpgradeDialogs.
     */
    public interface ProgressListener {
        void onSelectType(MediaType type);
        void onAddItem(MediaItem2 mediaItem2);

        void onUpgradeFailed(String uuid, List<AppConfig> failed, boolean fromUser);
        void onUpgradeResult(String uuid, List<AppConfig> successPeers, String s);
    }

    /**
     * The same code is passed to startActivityForResult and checked in
     * onActivityResult(int, int, Intent); the two must match.
     */
    private static final int REQUEST_CAMERA = 21;
    /**
     * The camera asks for permission first; the other indicators forward their media type only
     * when a listener is set, and any click hides the guide.
     */
    private View.OnClickListener indicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.indicator_camera: {
                        requestCameraPermission();
                }
                break;
                case R.id.indicator_photo:{
                    if (listener != null) {
                        listener.onSelectType(MediaType.PHOTO);
                    }
                }
                break;
                case R.id.indicator_video:{
                    if (listener != null) {
                        listener.onSelectType(MediaType.VIDEO);
                    }
                }
                break;
                case R.id.indicator_app:{
                    if (listener != null) {
                        listener.onSelectType(MediaType.APP);
                    }
                }
                break;
                case R.id.indicator_music:{
                    if (listener != null) {
                        listener.onSelectType(MediaType.MUSIC);
                    }
                }
                break;
                case R.id.indicator_file:
                    if (listener != null) {
                        listener.onSelectType(MediaType.FILE);
                    }
                    break;
                default:
                    break;
            }
            if (guideView != null) {
                guideView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * True only for exactly one record with a non-empty group id: [grouped] gives true,
     * [ungrouped], [grouped, grouped] and null give false.
     */
    private boolean isSingleGroupRecord(List<DownloadItem> batches) {
        if (batches == null || batches.size() != 1) {
            return false;
        }
        for (DownloadItem record : batches) {
            if (!TextUtils.isEmpty(record.getGroupId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A grant opens the camera; a denial is only logged.
     */
    private void requestCameraPermission() {
        PermissionManager.getInstance().request(this, PermissionManager.CAMERA_PERMISSIONS, new PermissionCallback() {

            @Override
            public void onGranted() {
                Logger.debug("TS.ProgFragment", "CAMERA_PERMISSION onGranted");
                launchCamera();
            }

            @Override
            public void onDenied(String text) {
                Logger.debug("TS.ProgFragment", "CAMERA_PERMISSION onDenied");
            }
        });
    }

    /**
     * The new file is kept in cameraFile so onActivityResult() can find the photo; any Throwable
     * is caught and reported as an event.
     */
    private void launchCamera() {
        try {
            StatsReporter.onEvent(context, "UF_SHPortalClickCamera");
            cameraFile = createCameraFile();
            Uri pictureUri = FileUriProvider.toUri(getActivity(), cameraFile);
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, pictureUri);
            getActivity().startActivityForResult(cameraIntent, ProgressFragment.REQUEST_CAMERA);
        } catch (Throwable e) {
            StatsReporter.onEvent(context, "ERR_ShareOpenCamera");
        }
    }

    private java.io.File cameraFile;

    /**
     * Returns null when external storage is not mounted; otherwise a random UUID-named .jpg in the
     * public DCIM directory.
     */
    private static java.io.File createCameraFile() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        return new java.io.File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                UUID.randomUUID().toString() + ".jpg");
    }

    /**
     * Only a successful camera result is handled: a missing file is reported, an existing one
     * becomes a photo item for the listener and is media-scanned. super runs for every request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ProgressFragment.REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            if ((cameraFile == null) || (!cameraFile.exists())) {
                StatsReporter.onEvent(context, "ERR_ShareTakePhoto");
            } else {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                                   @Override
                                   public void execute() {
                                       MediaItem2 item = FileInfoFactory.createPhotoItem(cameraFile.getPath());
                                       listener.onAddItem(item);
                                       // The scan flag is the inverse of the "use_nomedia"
                                       // setting, which defaults to false, so scanning defaults to
                                       // true.
                                       MediaScanner.scan(
                                               context, cameraFile, !ConfigStore.getBoolean(context, "use_nomedia", false));
                                   }

                                   @Override
                                   public void callback(Exception e) {
                                   }
                               }
                );
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
