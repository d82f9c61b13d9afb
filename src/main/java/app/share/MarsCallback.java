/*
 * Runs inside the Mars service and bridges the StnLogic network stack to client processes over
 * binder. execute turns a client's MarsTask into a StnLogic task and records it by task id.
 * StnLogic then calls req2Buf for the request body, buf2Resp with the answer and onTaskEnd at the
 * end, each looking the task up in tasks. Pushes go to the filters in order, and connection
 * changes are pushed to them as an extra command. onClientReady must come first, since until then
 * start and setMode never connect. Authentication combines the uid from logEvent with the
 * identified flag, which the identity check sets and any link loss clears.
 */
package app.share;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.meldalia.mars.impl.service.MarsService;
import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;
import com.tencent.mars.stn.StnLogic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Mars service's binder and the callback of its app, stn and sdt logic. Tasks the client
 * executes are started on StnLogic under their own task id; their bodies, answers and ends go back
 * to the client's MarsTask. Pushes and link changes go to the registered push filters, the
 * long-link identify request comes from the client's identity check.
 */
public class MarsCallback extends MarsService2.Stub implements AppLogic.ICallBack, StnLogic.ICallBack,
        SdtLogic.ICallBack {

    private static final String TAG = "Mars.MarsCallback";

    /** Command id under which link changes reach the push filters, as "status,longLinkStatus". */
    private static final int CMD_NETWORK_STATUS = 106;

    /**
     * setMode treats only this value as foreground; any other mode is background.
     */
    private static final int MODE_FOREGROUND = 1;

    private final MarsService service;
    private final MarsParams params;

    /** The client's task for each running StnLogic task id. */
    private final Map<Integer, MarsTask> tasks = new ConcurrentHashMap<>();
    /**
     * Asked in order for each push; the first that returns true stops the rest.
     */
    private final List<MarsPushMessageFilter> filters = new CopyOnWriteArrayList<>();
    /**
     * Told once when the service is destroyed, then cleared.
     */
    private final List<MarsEventListener> listeners = new CopyOnWriteArrayList<>();

    private volatile MarsIdentityCheck identityCheck;
    /**
     * Set by onClientReady and cleared by notifyServiceDestroyed; reported by isConnected and
     * required before start or setMode connect.
     */
    private volatile boolean clientReady;
    /**
     * True only after setEnabled(true) or a verified identify answer; a long-link status other
     * than CONNECTED clears it.
     */
    private volatile boolean identified;
    private volatile boolean foreground;
    private volatile long accountUid;
    private volatile String accountInfo;

    public MarsCallback(MarsService service, MarsParams params) {
        this.service = service;
        this.params = params;
    }

    /**
     * The service is going away: its tasks end as failed and the listeners bind again.
     */
    public void notifyServiceDestroyed() {
        // Cleared first so calls arriving during teardown no longer reconnect.
        clientReady = false;
        dropAllTasks();
        for (MarsEventListener listener : listeners) {
            try {
                listener.onLifecycleEvent();
            } catch (RemoteException e) {
                Logger.warn(TAG, "lifecycle listener is gone", e);
            }
        }
        // Clients have to register filters and listeners again after binding anew.
        listeners.clear();
        filters.clear();
    }

    // ---- MarsService2 ----

    @Override
    public int execute(MarsTask task, Bundle info) {
        // 0 is returned and nothing is started when either argument is missing.
        if (task == null || info == null) {
            return 0;
        }
        // Long link defaults on and short off. Both set gives BOTH, only short gives SHORTLINK,
        // and anything else, even both off, gives LONGLINK.
        boolean longLink = info.getBoolean("long_support", true);
        boolean shortLink = info.getBoolean("short_support", false);
        StnLogic.Task stnTask = new StnLogic.Task();
        stnTask.cmdID = info.getInt("cmd_id");
        stnTask.channelSelect = longLink && shortLink ? StnLogic.BOTH
                : shortLink ? StnLogic.SHORTLINK : StnLogic.LONGLINK;
        stnTask.sendOnly = info.getBoolean("send_only", false);
        stnTask.needAuthed = info.getBoolean("need_authed", false);
        stnTask.userContext = task;
        // The entry goes in before startTask because req2Buf, buf2Resp and onTaskEnd find the
        // client task only through this id.
        tasks.put(stnTask.taskID, task);
        StnLogic.startTask(stnTask);
        Logger.debug(TAG, "execute task %d cmd %d", stnTask.taskID, stnTask.cmdID);
        return stnTask.taskID;
    }

    /**
     * Cancels the task that execute gave this id; it ends without reporting back.
     */
    @Override
    public void setLevel(int taskId) {
        // Removed before stopping, so a later onTaskEnd for this id finds no entry and calls no
        // configure.
        tasks.remove(taskId);
        StnLogic.stopTask(taskId);
    }

    @Override
    public void start() {
        if (clientReady) {
            StnLogic.makesureLongLinkConnected();
        }
    }

    /** The account signed out: its tasks end and its long link closes (the next account identifies anew). */
    @Override
    public void release() {
        // dropAllTasks reports each task as failed before StnLogic.reset.
        dropAllTasks();
        StnLogic.reset();
    }

    @Override
    public void addFilter(MarsPushMessageFilter filter) {
        // Registrations are matched by binder, since the same remote object can arrive as a
        // different proxy object in each call.
        if (filter != null && indexOf(filters, filter.asBinder()) < 0) {
            filters.add(filter);
        }
    }

    @Override
    public void removeFilter(MarsPushMessageFilter filter) {
        if (filter != null) {
            int index = indexOf(filters, filter.asBinder());
            if (index >= 0) {
                filters.remove(index);
            }
        }
    }

    @Override
    public void addListener(MarsEventListener listener) {
        if (listener != null && indexOf(listeners, listener.asBinder()) < 0) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(MarsEventListener listener) {
        if (listener != null) {
            int index = indexOf(listeners, listener.asBinder());
            if (index >= 0) {
                listeners.remove(index);
            }
        }
    }

    @Override
    public void logEvent(long uid, String info) {
        // The uid feeds makesureAuthed, where 0 means no account; the info only appears in
        // requestDoSync's log line.
        accountUid = uid;
        accountInfo = info;
    }

    @Override
    public void setIdentityCheck(MarsIdentityCheck check) {
        identityCheck = check;
    }

    @Override
    public void onClientReady() {
        clientReady = true;
        Logger.info(TAG, "client ready, connecting with " + params);
        StnLogic.makesureLongLinkConnected();
    }

    @Override
    public boolean isConnected() {
        return clientReady;
    }

    @Override
    public boolean isRunning() {
        return service.isRunning();
    }

    /**
     * Coming to the foreground brings the long link back when it is down.
     */
    @Override
    public void setMode(int mode) {
        boolean wasForeground = foreground;
        foreground = mode == MODE_FOREGROUND;
        // Reconnects only on a background-to-foreground change: a second setMode(1) while already
        // foreground does nothing.
        if (foreground && !wasForeground && clientReady) {
            StnLogic.makesureLongLinkConnected();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        identified = enabled;
    }

    // ---- StnLogic.ICallBack ----

    @Override
    public boolean makesureAuthed() {
        return accountUid != 0 && identified;
    }

    @Override
    public void onPush(int cmdid, byte[] data) {
        // The list iterates over a snapshot, so removing a dead filter inside the loop is allowed.
        for (MarsPushMessageFilter filter : filters) {
            try {
                if (filter.filter(cmdid, data)) {
                    break;
                }
            } catch (RemoteException e) {
                Logger.warn(TAG, "push filter is gone", e);
                filters.remove(filter);
            }
        }
    }

    @Override
    public boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode,
                           int channelSelect) {
        MarsTask task = tasks.get(taskID);
        if (task == null) {
            return false;
        }
        try {
            byte[] body = task.fetchResult();
            // A null body still counts as success with an empty request.
            if (body != null) {
                reqBuffer.write(body);
            }
            return true;
        } catch (RemoteException | IOException e) {
            Logger.warn(TAG, "req2Buf failed for task " + taskID, e);
            return false;
        }
    }

    @Override
    public int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect) {
        MarsTask task = tasks.get(taskID);
        if (task == null) {
            // A task cancelled through setLevel or already dropped has no entry, so StnLogic is
            // told to end it.
            return StnLogic.RESP_FAIL_HANDLE_TASK_END;
        }
        try {
            // The client's return value goes to StnLogic unchanged.
            return task.submitPayload(respBuffer);
        } catch (RemoteException e) {
            Logger.warn(TAG, "buf2Resp failed for task " + taskID, e);
            return StnLogic.RESP_FAIL_HANDLE_TASK_END;
        }
    }

    @Override
    public int onTaskEnd(int taskID, Object userContext, int errType, int errCode) {
        // remove makes the end reach the client at most once, even if dropAllTasks runs too.
        MarsTask task = tasks.remove(taskID);
        if (task != null) {
            try {
                task.configure(errType, errCode);
            } catch (RemoteException e) {
                Logger.warn(TAG, "task end not delivered for task " + taskID, e);
            }
        }
        return 0;
    }

    @Override
    public void reportConnectInfo(int status, int longlinkstatus) {
        if (longlinkstatus != StnLogic.CONNECTED) {
            identified = false;
        }
        // Goes through onPush like a server push, so filters see it in the same order and can
        // consume it.
        byte[] data = (status + "," + longlinkstatus).getBytes(Charset.forName("UTF-8"));
        onPush(CMD_NETWORK_STATUS, data);
    }

    @Override
    public int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream identifyReqBuf,
                                              ByteArrayOutputStream hashCodeBuffer, int[] reqRespCmdID) {
        MarsIdentityCheck check = identityCheck;
        if (check == null) {
            // Without a check, or before it is ready, the identify step is skipped.
            return StnLogic.ECHECK_NEVER;
        }
        try {
            if (!check.isReady()) {
                return StnLogic.ECHECK_NEVER;
            }
            // reset comes first so getChallenge and getSignature return the new request and its
            // signature rather than the previous ones.
            check.reset();
            byte[] request = check.getChallenge();
            if (request != null) {
                identifyReqBuf.write(request);
            }
            byte[] signature = check.getSignature();
            if (signature != null) {
                hashCodeBuffer.write(signature);
            }
            // getStatus fills the request's command id slot, and getVersion becomes the return
            // value.
            reqRespCmdID[0] = check.getStatus();
            return check.getVersion();
        } catch (RemoteException | IOException e) {
            Logger.warn(TAG, "identify request not built", e);
            return StnLogic.ECHECK_NEVER;
        }
    }

    @Override
    public boolean onLongLinkIdentifyResp(byte[] buffer, byte[] hashCodeBuffer) {
        MarsIdentityCheck check = identityCheck;
        if (check == null) {
            return false;
        }
        try {
            boolean ok = check.verify(buffer, hashCodeBuffer);
            // A failed verify clears identified, so makesureAuthed answers false until a later
            // answer passes.
            identified = ok;
            return ok;
        } catch (RemoteException e) {
            Logger.warn(TAG, "identify answer not checked", e);
            return false;
        }
    }

    @Override
    public void requestDoSync() {
        Logger.debug(TAG, "long link identified for " + accountInfo);
    }

    // ---- helpers ----

    /** Stops every running task and tells its client that it failed. */
    private void dropAllTasks() {
        // Ids are copied first so the loop works on a fixed set while entries are removed.
        List<Integer> ids = new ArrayList<>(tasks.keySet());
        for (Integer id : ids) {
            StnLogic.stopTask(id);
            MarsTask task = tasks.remove(id);
            if (task != null) {
                try {
                    task.configure(StnLogic.ectLocal, -1);
                } catch (RemoteException e) {
                    Logger.warn(TAG, "task end not delivered for task " + id, e);
                }
            }
        }
    }

    private static int indexOf(List<? extends android.os.IInterface> list, IBinder binder) {
        for (int i = 0; i < list.size(); i++) {
            // Binders are compared by identity, not equals.
            if (list.get(i).asBinder() == binder) {
                return i;
            }
        }
        return -1;
    }
}
