/*
 * Handles app-sharing requests between this device and peers over the share channel. attachSession
 * registers a message listener that queues incoming requests and shows them one confirm dialog at
 * a time, sending an agree or reject message back. Incoming agree and reject messages update the
 * cached ShareUserSession and tell the ShareRequestListener. loadPeerApps asks the transfer source
 * for a peer's apps, and PeerAppClassifyTask later stores the result in sessionCache.
 * attachSession must run before loadPeerApps and detachSession, since they read dataSource and
 * shareListener.
 */
package app.share;

import android.os.Bundle;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShareRequestManager {

    /**
     * Package-private so PeerAppClassifyTask can reach the activity and the listener through its
     * callback.
     */
    BaseActivity3 activity;
    ShareRequestListener listener;
    private ShareListener shareListener;
    private BaseTransferFragment.TransferSource dataSource;

    public ShareRequestManager(BaseActivity3 activity, ShareRequestListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static interface ShareRequestListener {
        public void onAppsLoaded(ShareUserSession session);
        public void onShareNotice(String s, String id);
    }

    public void attachSession(ShareListener shardListener, BaseTransferFragment.TransferSource data) {
        this.shareListener = shardListener;
        this.dataSource = data;

        Channel hub = shardListener.getMessenger();
        if (hub != null)
            hub.addMessageListener(messageListener, messageFilter);
    }

    /**
     * shareListener is cleared afterwards, so dialog callbacks that fire later see null and
     * neither reply nor advance the queue.
     */
    public void detachSession() {
        Channel hub = shareListener.getMessenger();
        if (hub != null)
            hub.removeMessageListener(messageListener);

        shareListener = null;
    }

    private PeerAppRequestDialog confirmDialog;
    /**
     * True from just before a dialog is shown until one of its callbacks or a failed show clears
     * it; while true, new requests wait in pendingRequests.
     */
    private boolean dialogOpen;
    /**
     * User ids in arrival order; a user who asks twice appears twice, and each dialog removes one
     * entry.
     */
    private List<String> pendingRequests = new ArrayList<>();

    private void showNextRequest() {
        if (!pendingRequests.isEmpty()) {
            showRequestDialog(pendingRequests.get(0));
        }
    }

    private void showRequestDialog(final String userId) {
        // The request stays queued while the last dialog is open or dismissing. That dialog's callback
        // calls showNextRequest again.
        if (dialogOpen || (confirmDialog != null && confirmDialog.isDismissing()))
            return;

        final AppConfig appConfig = PeerConfigLoader.load(userId);
        // With no config the user leaves the queue and the next request is shown.
        if (appConfig == null) {
            pendingRequests.remove(userId);
            showNextRequest();
            return;
        }

        pendingRequests.remove(userId);

        Bundle args = new Bundle();
        args.putInt("icon", appConfig.iconRes);
        args.putString("name", appConfig.appName);
        args.putString("content", activity.getResources().getString(R.string.share_session_request_app_short));
        args.putString("btn1", activity.getResources().getString(R.string.share_session_request_ok));
        args.putString("btn2", activity.getResources().getString(R.string.share_session_request_cancel));

        confirmDialog = new PeerAppRequestDialog();
        confirmDialog.setActionListener(new DialogCallbacks.ActionListener() {
            @Override
            public void onAction() {
                // Cleared first so that showNextRequest below can open the next dialog.
                dialogOpen = false;
                if (shareListener == null)
                    return;

                sendShareEvent(userId, "share_user_agree");
                confirmDialog.dismiss();

                // The agree notice is posted only when the dialog has an app and its agree option
                // is enabled; the reply to the peer is sent either way.
                if (confirmDialog.getApp() != null && confirmDialog.isAgreeEnabled() && listener != null) {
                    String notice = activity.getResources().getString(R.string.share_session_agree_request, appConfig.appName);
                    listener.onShareNotice(notice, appConfig.appId + "_agreed");
                    StatsReporter.report(activity, "UF_SHContentShareEvent", "send_agreed");
                }

                showNextRequest();
            }
        });

        // Dismissing the dialog sends a reject to the peer and moves on to the next request.
        confirmDialog.setDismissListener(new DialogCallbacks.DismissListener() {
            @Override
            public void onDismiss() {
                dialogOpen = false;
                if (shareListener == null)
                    return;

                sendShareEvent(userId, "share_user_reject");
                StatsReporter.report(activity, "UF_SHContentShareEvent", "send_rejected");

                showNextRequest();
            }
        });

        confirmDialog.setArguments(args);

        try {
            // Set before show because the queue check reads it; if show throws, the flag is reset
            // below so the queue is not blocked.
            dialogOpen = true;
            confirmDialog.show(activity.getSupportFragmentManager(), "confirm");
        } catch (IllegalStateException e) {
            dialogOpen = false;
            // the dialog cannot be shown now, so the request is rejected
            sendShareEvent(userId, "share_user_reject");
            StatsReporter.report(activity, "UF_SHContentShareEvent", "send_rejected");

            showNextRequest();
        }
    }

    private MessageHub.Listener messageListener = new MessageHub.Listener() {
        @Override
        public void onMessage(ShareMessage msg) {
            // A request is queued first and shown at once if no dialog is open; otherwise it waits
            // for the open dialog's callback.
            if (msg.getAction().equals("share_user_request")) {
                pendingRequests.add(msg.getUserId());
                showNextRequest();

                StatsReporter.report(activity, "UF_SHContentShareEvent", "receive_request");

            } else if (msg.getAction().equals("share_user_reject")) {
                applyRequestResult(msg.getUserId(), false);
                StatsReporter.report(activity, "UF_SHContentShareEvent", "receive_reject");

            } else if (msg.getAction().equals("share_user_agree")) {
                applyRequestResult(msg.getUserId(), true);
                StatsReporter.report(activity, "UF_SHContentShareEvent", "receive_agree");

            }
        }
    };

    private MessageHub.Filter messageFilter = new MessageHub.Filter() {
        @Override
        public boolean acceptMessage(ShareMessage msg) {
            // Every message passes; onMessage picks actions by name and ignores the rest.
            return true;
        }
    };

    /**
     * Keyed by ShareUserSession.toShareId: PeerAppClassifyTask stores sessions under the config's
     * app id, and applyRequestResult looks them up by a message's user id.
     */
    HashMap<String, ShareUserSession> sessionCache = new HashMap<>();
    private SharePanel sharePanel;

    private void applyRequestResult(String userId, final boolean agreed) {
        final String id = ShareUserSession.toShareId(userId);
        final ShareUserSession session = sessionCache.get(id);
        // A reply for a peer whose apps were never cached is ignored, with no notice.
        if (session == null)
            return;

        session.setState(agreed ? ShareUserSession.RequestState.AGREED : ShareUserSession.RequestState.REJECTED);

        if (listener != null)
            listener.onAppsLoaded(session);

        if (sharePanel != null) {
            TaskRunner.execute(new TaskRunner.TaskCallback2() {
                @Override
                public void onComplete(Exception e) {
                    if (sharePanel != null)
                        sharePanel.setAccepted(!agreed);
                }
            });
        }

        // Only rejections produce a notice here; an agreement just updates the session state.
        if (!agreed && listener != null) {
            AppConfig conf = PeerConfigLoader.load(userId);
            if (conf != null) {
                String notice = activity.getResources().getString(R.string.share_session_reject_request, conf.appName);
                listener.onShareNotice(notice, conf.appId + "_rejected");
            }
        }
    }

    private void sendShareEvent(String userId, String action) {
        Channel msgHub = shareListener.getMessenger();
        if (msgHub != null) {
            ShareMessage msg = new ShareMessage(action, "");
            msg.setUserId(userId);
            msgHub.send(msg);
        }
    }

    public void loadPeerApps(final AppConfig config) {
        // Three gates must pass before anything loads: the config is shareable, the peer is ready
        // (skipped when RegionHelper reports debug), and the peer_app_use_v4 flag, default false,
        // is on.
        if (!config.isShareable())
            return;

        if (!RegionHelper.isDebug()) {
            if (!config.isPeerReady())
                return;
        }

        if (!ConfigStore.getBoolean(activity, "peer_app_use_v4", false))
            return;

        // apps already known for this peer, keyed by package name
        final List<AppItem> localApps = dataSource.getAppItems(config.appId);
        final Map existingApps = new HashMap<>();
        for (AppItem item : localApps) {
            existingApps.put(item.getPackageName(), item);
        }

        // The result arrives in PeerAppDataCallback.onDataLoaded, which starts the classification
        // that fills sessionCache.
        dataSource.load(config.appId, MediaType.APP, "data/items", new PeerAppDataCallback(this, existingApps, config));
    }
}
