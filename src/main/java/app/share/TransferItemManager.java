package app.share;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rows of a transfer page: one TransferItem per record sent or received, with the text
 * messages and peer cards shown between them. Listeners hear every row added, changed, removed
 * or replaced. Records shown here are also kept in OfflineFileManager as the history of the
 * phone to phone shares. The page releases the manager when it goes away.
 */
public final class TransferItemManager {

    public interface Listener {
        enum Action {
            ADD, UPDATE, DEL, ADD_LIST
        }

        void onItemChanged(Action action, Object param);

        void onItemReplaced(Object origin, Object target);
    }

    private static TransferItemManager instance;

    private final List<ListItem> items = new ArrayList<ListItem>();
    private final Map<String, TransferItem> itemsByRecord = new HashMap<String, TransferItem>();
    private final Map<String, TransSession> sessions = new LinkedHashMap<String, TransSession>();
    private final Map<String, ShareItem.VerifyState> verifyStates = new HashMap<String, ShareItem.VerifyState>();
    private final List<Pair<AppConfig, List<MediaItem2>>> upgradeRequests = new ArrayList<Pair<AppConfig, List<MediaItem2>>>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private TransferItemManager() {
    }

    public static synchronized TransferItemManager getInstance() {
        if (instance == null) {
            instance = new TransferItemManager();
        }
        return instance;
    }

    /**
     * Drops the manager with its rows and listeners; the next getInstance starts empty.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.listeners.clear();
        }
        instance = null;
    }

    private static String key(DownloadItem record) {
        return record.getId() + "@" + record.getDeviceId();
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged(Listener.Action action, Object param) {
        for (Listener listener : listeners) {
            listener.onItemChanged(action, param);
        }
    }

    public synchronized List<ListItem> getItems() {
        return new ArrayList<ListItem>(items);
    }

    /**
     * Adds a row that is not a record (a text message, a peer card).
     */
    public void addItem(ListItem item) {
        synchronized (this) {
            items.add(item);
        }
        notifyChanged(Listener.Action.ADD, item);
    }

    public synchronized void addSessions(List<TransSession> list) {
        for (TransSession session : list) {
            sessions.put(session.getId(), session);
        }
    }

    public synchronized TransSession findSession(String sessionId) {
        return sessions.get(sessionId);
    }

    /**
     * Adds a row for each record not shown yet. The sender of a sent record is userId, of a
     * received one peerUserId.
     */
    public void addRecords(Collection<DownloadItem> records, TransSession session, long userId, long peerUserId) {
        List<ListItem> added = new ArrayList<ListItem>();
        synchronized (this) {
            for (DownloadItem record : records) {
                if (itemsByRecord.containsKey(key(record))) {
                    continue;
                }
                if (session != null) {
                    record.setSessionId(session.getId());
                }
                TransferItem item = new TransferItem(record, TransferTask.SourceType.EXPRESS);
                item.setSenderId(record.isSend() ? userId : peerUserId);
                itemsByRecord.put(key(record), item);
                items.add(item);
                added.add(item);
                OfflineFileManager.getInstance().addRecord(record);
            }
        }
        if (!added.isEmpty()) {
            notifyChanged(Listener.Action.ADD_LIST, added);
        }
    }

    private synchronized TransferItem find(DownloadItem record) {
        return itemsByRecord.get(key(record));
    }

    public void updateProgress(DownloadItem record, long total, long progress) {
        TransferItem item = find(record);
        if (item == null) {
            return;
        }
        record.setProcessedBytes(progress);
        item.onProgressed(record, total, progress);
        notifyChanged(Listener.Action.UPDATE, item);
    }

    public void onResult(DownloadItem record, boolean isSuccess, DownloadException e) {
        TransferItem item = find(record);
        if (item == null) {
            return;
        }
        if (!isSuccess) {
            // What was moved before it failed, which the throttled progress may not have shown.
            item.onProgressed(record, record.getSize(), record.getProcessedBytes());
        }
        item.onCompleted(record, isSuccess, e);
        // A send that failed because the peer runs an older version asks for the peer's upgrade.
        if (!isSuccess && record.isSend()) {
            AppConfig peer = PeerConfigLoader.getPeer(record.getDeviceId());
            if (peer != null && peer.needUpgrade() && record.getMedia() != null) {
                addUpgradeRequest(peer, record.getMedia());
            }
        }
        notifyChanged(Listener.Action.UPDATE, item);
    }

    private synchronized void addUpgradeRequest(AppConfig peer, MediaItem2 media) {
        for (Pair<AppConfig, List<MediaItem2>> pair : upgradeRequests) {
            if (pair.first.equals(peer)) {
                pair.second.add(media);
                return;
            }
        }
        List<MediaItem2> list = new ArrayList<MediaItem2>();
        list.add(media);
        upgradeRequests.add(new Pair<AppConfig, List<MediaItem2>>(peer, list));
    }

    public void onThumbnailResult(DownloadItem record) {
        TransferItem item = find(record);
        if (item != null) {
            notifyChanged(Listener.Action.UPDATE, item);
        }
    }

    /**
     * A tapped row is marked as opened and redrawn.
     */
    public void onItemClick(TransferItem item) {
        item.addFlag(16);
        notifyChanged(Listener.Action.UPDATE, item);
    }

    /**
     * Moves the record's verification from one state to the next; a record not verified yet
     * stands at OTHER.
     */
    public synchronized boolean updateVerifyState(DownloadItem record, ShareItem.VerifyState from, ShareItem.VerifyState to) {
        ShareItem.VerifyState current = verifyStates.get(key(record));
        if (current == null) {
            current = ShareItem.VerifyState.OTHER;
        }
        if (current != from) {
            return false;
        }
        verifyStates.put(key(record), to);
        return true;
    }

    /**
     * The rows of the same group as the given one, in list order.
     */
    public synchronized List<ShareItem> getGroupItems(ShareItem origin) {
        List<ShareItem> result = new ArrayList<ShareItem>();
        String groupId = null;
        Object originObject = origin;
        if (originObject instanceof TransferItem) {
            groupId = ((TransferItem) originObject).getTask().getGroupId();
        }
        for (ListItem item : items) {
            Object o = item;
            if (!(o instanceof TransferItem) || !(o instanceof ShareItem)) {
                continue;
            }
            if (o == originObject || (!TextUtils.isEmpty(groupId)
                    && groupId.equals(((TransferItem) o).getTask().getGroupId()))) {
                result.add((ShareItem) o);
            }
        }
        return result;
    }

    public synchronized boolean isRunning() {
        for (TransferItem item : itemsByRecord.values()) {
            DownloadItem.TaskState state = item.getTask().getState();
            if (state == DownloadItem.TaskState.WAITING || state == DownloadItem.TaskState.PROCESSING) {
                return true;
            }
        }
        return false;
    }

    public synchronized int getTotalCount() {
        return itemsByRecord.size();
    }

    /**
     * Records that ended in an error other than a cancel (code 8).
     */
    public synchronized int getFailedCount() {
        int count = 0;
        for (TransferItem item : itemsByRecord.values()) {
            DownloadItem record = item.getTask();
            if (record.getState() == DownloadItem.TaskState.ERROR
                    && (record.getError() == null || record.getError().getCode() != 8)) {
                count++;
            }
        }
        return count;
    }

    public synchronized List<String> getPeerIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<String>();
        for (TransferItem item : itemsByRecord.values()) {
            if (!TextUtils.isEmpty(item.getDeviceId())) {
                ids.add(item.getDeviceId());
            }
        }
        return new ArrayList<String>(ids);
    }

    /**
     * Received records that failed because the cache file could not be written (code 7); they
     * can go on once there is room.
     */
    public synchronized List<DownloadItem> getResumableRecords() {
        List<DownloadItem> result = new ArrayList<DownloadItem>();
        for (TransferItem item : itemsByRecord.values()) {
            DownloadItem record = item.getTask();
            if (!record.isSend() && record.getState() == DownloadItem.TaskState.ERROR
                    && record.getError() != null && record.getError().getCode() == 7) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Whether a video received here is a protected (DRM) file.
     */
    public synchronized boolean hasDrmItems() {
        for (TransferItem item : itemsByRecord.values()) {
            DownloadItem record = item.getTask();
            if (record.getContentType() == MediaType.VIDEO && !TextUtils.isEmpty(record.getFilePath())
                    && DrmUtils.isDrmFile(record.getFilePath())) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean needPeerUpgrade() {
        return !upgradeRequests.isEmpty();
    }

    /**
     * The peers too old for what was sent them, with those items; each request is handed out
     * once.
     */
    public synchronized List<Pair<AppConfig, List<MediaItem2>>> getUpgradeRequests() {
        List<Pair<AppConfig, List<MediaItem2>>> result = new ArrayList<Pair<AppConfig, List<MediaItem2>>>(upgradeRequests);
        upgradeRequests.clear();
        return result;
    }
}
