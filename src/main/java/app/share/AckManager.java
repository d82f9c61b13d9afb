/*
 * Coalesces inbox notices into sync (type 1) and ack (type 2) requests, sent from its own
 * HandlerThread. Each notice replaces the pending runnable of its kind and records the newest id,
 * so only the last id of a burst is sent. The static sender must be set before the first runnable
 * fires. reset quits the thread and drops the singleton, so the next getInstance starts a fresh
 * thread.
 */
package app.share;

import android.os.Handler;
import android.os.HandlerThread;

public final class AckManager {
    private static volatile AckManager instance;
    public static TaskCallback2 sender;
    private long lastSyncId;
    private long pendingSyncId;
    private long lastAckId;
    private long pendingAckId;
    private Handler handler;

    public static AckManager getInstance() {
        if (instance == null) {
            synchronized (AckManager.class) {
                if (instance == null) {
                    instance = new AckManager();
                }
            }
        }
        return instance;
    }

    public static void reset() {
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // The id is read when the runnable runs, not when it was posted, so a newer id
            // recorded in the meantime is the one sent.
            long syncId = AckManager.this.pendingSyncId;
            BaseMarsTask task = MarsTaskRegistry.createSyncTask(1, syncId);
            AckManager.sender.onTaskResult(task);
            lastSyncId = syncId;
        }
    };

    private Runnable ackRunnable = new Runnable() {
        @Override
        public void run() {
            long ackId = AckManager.this.pendingAckId;
            BaseMarsTask task = MarsTaskRegistry.createSyncTask(2, ackId);
            AckManager.sender.onTaskResult(task);
            lastAckId = ackId;
        }
    };

    private HandlerThread thread = new HandlerThread("AckManager");

    public AckManager() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * After release the handler is null, so this instance must not receive further notices.
     */
    public void release() {
        thread.quit();
        thread = null;
        handler = null;
    }

    public void onInboxNotice(int noticeType, long newId) {
        switch (noticeType) {
            case 1:
                scheduleSync(newId);
                break;
            case 2:
                scheduleAck(newId);
                break;
            default:
                Preconditions.fail("unknown inbox type for this RstNotice message:" + noticeType);
                break;
        }
    }

    /**
     * Example: with lastSyncId 100, notice 120 gives a gap of 20 and a one-second delay. A notice
     * 160 within that second cancels it and, with a gap of 60, sends 160 at once.
     */
    private void scheduleSync(long newId) {
        handler.removeCallbacks(syncRunnable);
        this.pendingSyncId = newId;
        // send at once when 50 or more ids are pending, otherwise batch for a second
        int delay = (pendingSyncId - lastSyncId >= 50L) ? 0 : 1000;
        handler.postDelayed(syncRunnable, delay);
    }

    private void scheduleAck(long newId) {
        handler.removeCallbacks(ackRunnable);
        this.pendingAckId = newId;
        // Same rule as scheduleSync, applied to ack ids.
        int delay = (pendingAckId - lastAckId >= 50L) ? 0 : 1000;
        handler.postDelayed(ackRunnable, delay);
    }

    public int getMaxSyncCount() {
        return 100;
    }

    public int getMaxAckCount() {
        return 100;
    }
}
