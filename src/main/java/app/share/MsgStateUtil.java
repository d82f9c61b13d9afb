package app.share;

/**
 * Stores a chat msg as it moves through the send, post and receive chains. The step tells what the
 * processor did with the msg:
 * 4 the msg was received (or made here) and settled: it is stored once, and true only when it was
 * not stored before, so a msg delivered twice is not passed on twice;
 * 5 the msg is being prepared or sent: it is stored, as a new record when it has none yet;
 * 6 the msg was prepared (or failed to be) and 7 it was settled as succeeded or failed: its record
 * is updated when it still has one, so a msg deleted meanwhile is not stored again;
 * 8 the msg's id is about to be replaced: the record under the current id is deleted (step 5 then
 * stores it under the new id).
 */
public final class MsgStateUtil {

    private static final String TAG = "mts.MsgStateUtil";

    private MsgStateUtil() {
    }

    /**
     * @return whether the msg was stored (inserted or updated) or its record deleted
     */
    public static boolean updateStatus(ChatMessage message, int step) {
        if (message == null) {
            return false;
        }
        if (Logger.debugEnabled)
            Logger.debug(TAG, "update status: step = " + step + ", msg = " + message.toString());

        FileRecordManager store = FileRecordManager.getInstance();
        // exists and insert go together, so two chains storing the same msg insert it once.
        synchronized (MsgStateUtil.class) {
            boolean stored = store.exists(message.getMessageId(), message.getSessionType());
            switch (step) {
                case 4:
                    return !stored && store.remove(message);
                case 5:
                    if (stored) {
                        store.discard(message);
                        return true;
                    }
                    return store.remove(message);
                case 6:
                case 7:
                    if (stored) {
                        store.discard(message);
                    }
                    return stored;
                case 8:
                    if (stored) {
                        store.deleteRecord(message, false);
                    }
                    return stored;
                default:
                    Logger.warn(TAG, "unknown step " + step + " for msg " + message.getMessageId());
                    return false;
            }
        }
    }
}
