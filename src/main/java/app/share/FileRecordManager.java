/*
 * Reads and writes chat messages together with their attachment rows through two helpers on the
 * shared message database. setRootDir must supply a non-null directory before the first
 * getInstance. The constructor opens both helpers, and release drops them. Query methods return
 * the message store's lists; the listing methods that call discardAll also load each message's
 * attachments before returning. Deletes remove attachment rows by message id along with the
 * messages.
 */
package app.share;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class FileRecordManager {

    private FileRecordManager() {
        recordStore = new ChatMsgDbHelper(MessageDatabase.getInstance(AppContext.getInstance()));
        indexStore = new MsgAttachDBHelper(MessageDatabase.getInstance(AppContext.getInstance()));
    }

    public static synchronized FileRecordManager getInstance() {
        // Runs before the null test, so every call, not only the first, depends on rootDir having
        // been set.
        Preconditions.checkNotNull(rootDir);
        if (instance == null) {
            instance = new FileRecordManager();
        }
        return instance;
    }

    public static synchronized void setRootDir(String path) {
        rootDir = path;
    }

    public static synchronized void release() {
        if (instance == null)
            return;
        instance.clearStores();
        instance = null;
    }

    private void clearStores() {
        recordStore = null;
        indexStore = null;
    }

    public synchronized boolean exists(long msgId, int sessionType) {
        return recordStore.exists(msgId, sessionType);
    }

    /**
     * Loads the attachments into the message returned by the message store before handing it back.
     */
    public synchronized ChatMessage fetch(long msgId, int sessionType) {
        ChatMessage record = recordStore.queryMessage(msgId, sessionType);
        indexStore.loadMsgAttach(record);
        return record;
    }

    /**
     * Inserts the message row and adds attachment rows only when that insert reports success, so a
     * failed insert writes no attachments. The returned value is the insert's outcome.
     */
    public synchronized boolean remove(ChatMessage record) {
        boolean result = recordStore.insertMessage(record);
        if (result) {
            indexStore.insertMsgAttach(record);
        }
        return result;
    }

    /**
     * Updates both the message row and its attachment rows.
     */
    public synchronized void discard(ChatMessage record) {
        recordStore.updateMessage(record);
        indexStore.updateMsgAttach(record);
    }

    /**
     * Null is ignored. When delProp is set and the record is not queued, its file and every folder
     * item path are deleted from disk, skipping items with a null path; the result of File.delete
     * is not checked. The message and attachment rows are removed whether or not any files were
     * deleted.
     */
    public synchronized void deleteRecord(ChatMessage record, boolean delProp) {
        if (record == null) return;
        if (delProp && !record.isQueued()) {
            if (record.getFileInfo() != null) {
                new File(record.getFileInfo().getPath()).delete();
            }
            if (record.getFolderInfo() != null) {
                for (FileEntry prop : record.getFolderInfo().getItems()) {
                    if (prop.getPath() == null) {
                        continue;
                    }
                    new File(prop.getPath()).delete();
                }
            }
        }
        recordStore.deleteUserMessages(record.getMessageId(), record.getSessionType());
        indexStore.deleteByMsgId(record.getMessageId());
    }

    public synchronized void updateSpan(long msgId, long sendTime) {
        recordStore.updateSendTime(msgId, sendTime);
    }

    public synchronized void updateRange(long oldId, long newId) {
        recordStore.replaceSessionUser(oldId, newId);
    }

    public synchronized void removeAllFor(long msgId) {
        recordStore.replaceUser(msgId);
    }

    public void unindex(ChatMessage record) {
        indexStore.loadMsgAttach(record);
    }

    public void updateProgress(ChatMessage record, int offset, int limit) {
        indexStore.loadMsgAttachRange(record, offset, limit);
    }

    /**
     * The message's transfer state is always written, and on success nothing more happens.
     * Otherwise, for any message type other than 6, status is checked to equal 0 before the
     * attachment rows receive it.
     */
    public synchronized void finish(ChatMessage record, boolean success, int status) {
        recordStore.updateTransState(record);
        if (success)
            return;
        if (record.getType() != 6)
            Preconditions.checkEquals(status, 0);
        indexStore.updateTransState(record, status);
    }

    /**
     * A partnerId of -1 returns early; any other id marks that session read.
     */
    public synchronized void deleteById(long partnerId) {
        if (partnerId == -1) {
            return;
        }
        recordStore.markSessionRead(partnerId);
    }

    public synchronized void markMessagesRead(long sessionId, long messageId) {
        recordStore.markMessagesRead(sessionId, messageId);
    }

    /**
     * Loads attachment rows into each message of the collection.
     */
    public void discardAll(Collection<ChatMessage> records) {
        for (ChatMessage map : records) {
            indexStore.loadMsgAttach(map);
        }
    }

    public synchronized void clearAll() {
        recordStore.markAllRead();
    }

    public synchronized List<ChatMessage> listByGroup(long uuid) {
        return recordStore.getSessionMessages(uuid);
    }

    public synchronized List<ChatMessage> listRange(long pid, long minMsgId, int sessionType) {
        return recordStore.getPreviousMessages(pid, minMsgId, sessionType);
    }

    public synchronized List<ChatMessage> listSince(long pid, long maxMsgId, int sessionType) {
        return recordStore.getMoreMessages(pid, maxMsgId, sessionType);
    }

    public synchronized List<ChatMessage> listPage(long key, int timestamp, int shift) {
        return recordStore.getRecentSessionMessages(key, timestamp, shift);
    }

    public synchronized List<ChatMessage> listSortedByGroup(long groupId) {
        List<ChatMessage> items = recordStore.getPreviewMessages(groupId);
        discardAll(items);
        return items;
    }

    public synchronized List<ChatMessage> listAllSorted() {
        List<ChatMessage> items = recordStore.getUnFinishedTransMessages();
        discardAll(items);
        return items;
    }

    public synchronized List<ChatMessage> listPending() {
        List<ChatMessage> items = recordStore.getFinishedDownloadMessages();
        discardAll(items);
        return items;
    }

    /**
     * A groupId of -1 returns early. Otherwise it resets send and receive status for this group,
     * then calls the transfer status resets, which take no group id.
     */
    public synchronized void purgeGroup(long groupId) {
        if (groupId == -1) {
            return;
        }
        recordStore.resetSendStatus(groupId);
        recordStore.resetRecvStatus(groupId);
        recordStore.resetTransStatus();
        indexStore.resetTransStatus3();
    }

    public synchronized List<ChatMessage> findByName(String name) {
        return recordStore.searchAllByKeyword(name);
    }

    public synchronized List<ChatMessage> findByNameInGroup(long groupId, String name) {
        return recordStore.searchDocumentsByKeyword(groupId, name);
    }

    public synchronized List<ChatMessage> listByKey(long key) {
        return recordStore.getSessionDocuments(key);
    }

    public synchronized List<ChatMessage> findByNameAndGroup(String name, long groupId) {
        return recordStore.searchSessionByKeyword(name, groupId);
    }

    /**
     * The session's messages are read first so that each one's attachment rows can be deleted by
     * message id before the messages themselves are removed. In the reverse order, the ids needed
     * to find those attachment rows would already be gone.
     */
    public synchronized void deleteGroup(long uuid) {
        if (uuid == -1) {
            return;
        }
        List<ChatMessage> records = recordStore.getSessionMessages(uuid);
        for (ChatMessage record : records) {
            removeFile(record);
        }
        recordStore.deleteSessionMessages(uuid);
    }

    private void removeFile(ChatMessage record) {
        indexStore.deleteByMsgId(record.getMessageId());
    }

    /**
     * Uses the same order as deleteGroup: attachment rows for every message first, then all
     * message rows.
     */
    public synchronized void clearAllData() {
        for (ChatMessage record : recordStore.getAll()) {
            removeFile(record);
        }
        recordStore.clearAll();
    }

    private ChatMsgDbHelper recordStore;
    private MsgAttachDBHelper indexStore;

    private static FileRecordManager instance;
    private static String rootDir;
}
