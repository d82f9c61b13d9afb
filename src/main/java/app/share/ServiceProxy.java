/*
 * Keeps a singleton client link to a remote Mars service bound by package and class name. init
 * stores the context, package and dispatch targets and wires the event buses. start launches a
 * sender thread, and tryConnect binds once the account has a uid and a device token.
 * onServiceConnected registers a push filter, a lifecycle listener and an IdentityCheckStub on the
 * remote side. Tasks go straight to the service when it is alive and otherwise wait in
 * pendingTasks, which the sender thread drains after reconnecting. Binder death, disconnects and
 * lifecycle events clear bound and call tryConnect again, and clearing the account stops the
 * thread and unbinds.
 */
package app.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meldalia.mars.impl.service.MarsService;
import com.tencent.mars.BaseEvent;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class ServiceProxy implements ServiceConnection, TaskCallback2, AccountManager.AccountListener, Runnable {

    private static final String TAG = "Mars.ServiceProxy";
    /**
     * Created lazily by getInstance; release sets it to null, so the next getInstance builds a new
     * proxy whose constructor adds another account listener.
     */
    private static ServiceProxy instance;

    /**
     * Set only by init; bindService skips binding while this, className or appContext is empty or
     * null.
     */
    private static String packageName;
    private static String className;
    private static Context appContext;

    private PipeStatusCallback statusListener = null;

    private MarsService2 remoteService = null;

    private MessageSink taskDispatcher;
    private ChatNoticeDispatcher interceptor;
    private Thread cacheThread;
    /**
     * Unbounded: onTaskResult appends at the tail and the sender thread takes from the head,
     * putting a task back at the head when sending fails on a dead service, so queue order is
     * kept.
     */
    private BlockingDeque<MarsTask> pendingTasks = new LinkedBlockingDeque<>();
    /**
     * True until startCacheThread runs; onAccountCleared sets it back so the sender loop exits,
     * and startCacheThread only starts a thread while it is true.
     */
    private volatile boolean stopped = true;
    /**
     * Set as soon as a bind is requested, before onServiceConnected arrives, so tryConnect and
     * bindService do not start a second bind; each path that loses the service clears it.
     */
    private volatile boolean bound;

    private IdentityCheckStub identityCheck;

    private MarsPushMessageFilter messageCallback = new MarsPushMessageFilter.Stub() {

        @Override
        public boolean filter(int taskId, byte[] buffer) {
            ChatMessage message = null;
            try {
                // 106 carries a network status change
                if (taskId == 106) {
                    handleNetworkStatus(buffer);
                    return true;
                }

                Preconditions.check(taskId == 12);
                RequestKey request = ProtoParser.parseEvent(buffer);
                // A buffer that parses to null is reported as handled without any dispatch.
                if (request == null) {
                    return true;
                }

                // The sync task is sent or queued through onTaskResult before the interceptor
                // runs, so it goes out even when the interceptor consumes the notice.
                BaseMarsTask notice = MarsTaskRegistry.createSyncTask(request.type, request.seq);
                onTaskResult(notice);

                if (interceptor.dispatch(request)) {
                    return true;
                }

                Preconditions.check(request.opCode == 6000 || request.opCode == 6001);
                // The second argument is true only for notice type 2.
                message = ChatMsgParser.parse(request, request.type == 2);
                if (message != null) {
                    taskDispatcher.post(message);
                    // The inbox ack is recorded only for a message that parsed, and only after it
                    // has been posted.
                    AckManager.getInstance().onInboxNotice(request.type, request.seq);
                    if (message.getType() == 12) {
                        LinkedHashMap<String, String> logData = new LinkedHashMap<>();
                        // The id field is only added when the message has text, taken from the
                        // BannerInfo built from that text; the event is logged either way.
                        if (message.getText() != null) {
                            BannerInfo info = new BannerInfo(message.getText());
                            logData.put("id", String.valueOf(info.getUuid()));
                        }

                        StatsReporter.logEvent(AppContext.get(), "OpMessage_Receive", logData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // True only if a message was parsed and posted; a notice that reached the parser but
            // produced no message returns false.
            return message != null;
        }
    };

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {//监听Binder 是否退出。
        @Override
        public void binderDied() {
            Logger.debug(TAG, " -------------- binderDied ------------- ");
            // Unlinking happens only while the binder still reports alive; otherwise remoteService
            // stays set, but isServiceAlive reports it as not alive because its binder is dead.
            if (remoteService != null && remoteService.asBinder().isBinderAlive()) {
                remoteService.asBinder().unlinkToDeath(deathRecipient, 0);
                remoteService = null;
            }
            bound = false;
            tryConnect();
        }
    };

    private MarsEventListener lifecycleCallback = new MarsEventListener.Stub() {

        @Override
        public void onLifecycleEvent() {
            Logger.debug(TAG, " -------------- mServiceLifecycle ------------- ");
            // The reconnect waits 2000 ms after the lifecycle event, then clears bound so
            // tryConnect is allowed to bind again.
            TaskRunner.executeDelayed(new TaskRunner.Job() {
                @Override
                public void run(Exception e) {
                    bound = false;
                    tryConnect();
                }
            }, 2000L);
        }
    };

    private SendConnection serviceController = new SendConnection() {

        @Override
        public void connect() {
            if (isServiceAlive()) {
                return;
            }

            // With a bind already requested this only calls pingService, which does nothing unless
            // the service is alive.
            if (!bound)
                tryConnect();
            else
                pingService();
        }

        @Override
        public boolean isConnected() {
            try {
                // isRunning is a remote call; a RemoteException counts as not connected.
                return isServiceAlive() && remoteService.isRunning();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public MarsService2 getChannel() {
            return isServiceAlive() ? remoteService : null;
        }
    };

    private ServiceProxy() {

        // Account events can arrive before init; tryConnect then cannot bind, because bindService
        // needs appContext.
        AccountManager.getInstance().addListener(this);
    }

    public static synchronized ServiceProxy getInstance() {
        if (instance == null) {
            instance = new ServiceProxy();
        }
        return instance;
    }

    public void init(Context context, final String packageName, final MessageSink taskDispatcher, final PipeStatusCallback listener) {
        appContext = context;
        // An empty or null packageName falls back to the context's own package; the service class
        // is always MarsService.
        ServiceProxy.packageName = TextUtils.isEmpty(packageName) ? appContext.getPackageName() : packageName;
        className = MarsService.class.getName();
        this.taskDispatcher = taskDispatcher;
        this.statusListener = listener;
        this.interceptor = new ChatNoticeDispatcher(this.taskDispatcher);

        ReceiveBus.getInstance().wireChain();
        SendBus.getInstance().connect(serviceController);
        PostBus.getInstance().connect(this);
        StickyBus.getInstance().connect(this);

        CodecUtils.init(context);
    }

    public void start(String from) {
        Logger.debug(TAG, "start from=" + from);
        // Only starts the sender thread; binding happens when that thread finds the service not
        // alive and calls tryConnect.
        startCacheThread();
    }

    public void release() {
        AckManager.reset();
        // Only the ack state, the singleton and the context are cleared here.
        instance = null;
        appContext = null;
    }

    //// ServiceConnection implementation ////

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Logger.info(TAG, "remote mars mService connected");
        try {
            // bound is set here as well as in bindService, so a connection delivered after bound
            // was cleared still blocks new binds.
            bound = true;
            // The death recipient is linked before any other remote call, so a death during setup
            // still reaches binderDied.
            service.linkToDeath(deathRecipient, 0);

            remoteService = MarsService2.Stub.asInterface(service);
            remoteService.logEvent(AccountManager.getInstance().getUid(), "" + AccountManager.getInstance().getUid());
            remoteService.addFilter(messageCallback);
            remoteService.addListener(lifecycleCallback);
            // A new IdentityCheckStub is made on every connection, with this remote service as the
            // callback for setEnabled.
            identityCheck = new IdentityCheckStub(remoteService);
            remoteService.setIdentityCheck(identityCheck);
            // onClientReady follows the filter, listener and identity check registration; a
            // RemoteException at any step skips the remaining steps, including the connectivity
            // receiver.
            remoteService.onClientReady();
            registerConnectionReceiver();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info(TAG, "remote mars mService disconnected");
        try {
            // Filter and listener are removed only while the service is still alive; bound is
            // cleared either way before tryConnect.
            if (isServiceAlive()) {
                remoteService.removeFilter(messageCallback);
                remoteService.removeListener(lifecycleCallback);
            }
            remoteService = null;
            bound = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        tryConnect();
    }

    /**
     * message sender-------
     */
    @Override
    public void run() {
        // tasks queued while the service is down are sent once it is alive again
        while (!stopped && Thread.currentThread() == cacheThread) {
            try {
                if (!isServiceAlive()) {
                    tryConnect();
                    Logger.debug(TAG, "------- cache task thread tryConnect ------ ");
                    // While the service is down, reconnect attempts are made at most every 2
                    // seconds.
                    Thread.sleep(2 * 1000);
                } else {
                    // take blocks until a task is queued; the interrupt from onAccountCleared
                    // wakes it with an exception that the outer catch logs, and the loop then sees
                    // stopped.
                    MarsTask task = pendingTasks.take();
                    try {
                        remoteService.execute(task, task.getInfo());
                    } catch (Exception e) {
                        // if the service is gone, the task goes back to the head of the queue and
                        // is sent later
                        if (!isServiceAlive())
                            pendingTasks.offerFirst(task);
                        // Rethrowing sends the error to the outer catch for logging; if the
                        // service was still alive, the task is not requeued.
                        throw e;
                    }
                    Logger.debug(TAG, "------- cache task thread send ------ ");
                }
            } catch (Exception e) {
                // Errors are logged and the loop continues, so one failed task does not end the
                // thread.
                Logger.error(TAG, "sender thread error : e=" + e.getMessage());
            }
        }
    }

    // //// AccountListener ////

    @Override
    public void onAccountChanged() {
        tryConnect();
    }

    @Override
    public void onAccountCleared() {
        try {
            // The sender loop is woken and ends at its next check of this flag.
            stopped = true;
            if (cacheThread != null)
                cacheThread.interrupt();
            // The remote release and unbind happen only while the service is alive; the sender
            // thread is stopped either way.
            if (isServiceAlive()) {
                remoteService.release();
                unbindService();
            }
        } catch (RemoteException e) {
            Logger.exception(TAG, e);
        }
    }

    public void resume() {
        try {
            // startCacheThread does nothing if the sender thread is already running, that is while
            // stopped is false.
            if (isServiceAlive())
                remoteService.release();
            startCacheThread();
        } catch (RemoteException e) {
            Logger.exception(TAG, e);
        }
    }

    //// TaskCallback2 implementation ////

    @Override
    public int onTaskResult(MarsTask task) {
        // When the service is alive, the remote result is returned. On a RemoteException, and when
        // the service is down, the task is queued and a null task is dropped.
        if (isServiceAlive()) {
            try {
                return remoteService.execute(task, task.getInfo());
            } catch (RemoteException e) {
                Logger.exception(TAG, e);
            }
        }
        if (task != null)
            pendingTasks.offer(task);
        Logger.info(TAG, "cache tasks to send util service connected");
        return 0;
    }

    @Override
    public void onTaskError(int error) {
        // Error 0 is ignored; other values go to setLevel only while the service is alive, and a
        // RemoteException from that call is dropped.
        if (error == 0) {
            return;
        }
        if (isServiceAlive()) {
            try {
                remoteService.setLevel(error);
            } catch (RemoteException e) {
            }
        }
    }

    public void tryConnect() {
        // A bind is attempted only with a uid, a non-empty device token and no bind pending.
        if (AccountManager.getInstance().hasUid() && !TextUtils.isEmpty(AccountManager.getInstance().getDevToken()) && !bound) {
            Logger.debug(TAG, "remote mars tryConnect ");

            // If the old binder is still alive, it is put in mode 1 and started instead of being
            // rebound.
            if (isServiceAlive()) {
                setForeground(true);
                pingService();
            } else {
                // unbindService clears bound synchronously, which lets the bindService call right
                // after pass its !bound check.
                unbindService();
                bindService();
                requestAuthRefresh();
            }
        }
    }

    public void pingService() {
        try {
            if (isServiceAlive()) {
                remoteService.start();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean shouldIntercept(RequestKey request) {
        return interceptor.dispatch(request);
    }

    private void startCacheThread() {
        // A second start while a sender thread is running returns at once.
        if (!stopped) {
            return;
        }
        stopped = false;
        // The loop compares Thread.currentThread() with cacheThread, so an older sender thread
        // exits once this field points to a new one.
        cacheThread = new Thread(this);
        cacheThread.setName("cacheTasksThread");
        cacheThread.start();
    }

    private boolean isServiceAlive() {
        try {
            // Alive means a proxy exists, its binder is alive and the remote isConnected call
            // returns true; a RemoteException counts as not alive.
            boolean isServiceActive = remoteService != null
                    && remoteService.asBinder().isBinderAlive()
                    && remoteService.isConnected();
            Logger.debug(TAG, " --checkServiceAlive--- isServiceActive :" + isServiceActive);
            return isServiceActive;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void unbindService() {
        // bound is cleared now. The unbind runs on TaskRunner, so remoteService is cleared after
        // this method returns, even when the unbind itself is skipped.
        bound = false;
        TaskRunner.execute(new TaskRunner.Job() {
            @Override
            public void run(Exception e) {
                if (appContext != null && remoteService != null && remoteService.asBinder().isBinderAlive()) {
                    try {
                        remoteService.removeFilter(messageCallback);
                        remoteService.removeListener(lifecycleCallback);
                        appContext.unbindService(instance);
                        unregisterConnectionReceiver();
                        Logger.debug(TAG, " --- unBindService --- :");
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
                remoteService = null;
            }
        });
    }

    private void requestAuthRefresh() {
        AccountManager.getInstance().bindFcmToken();
    }

    private void bindService() {
        if (appContext != null && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className) && !bound) {
            // bound is set before the job runs, so repeated calls made before it runs queue only
            // one bind job.
            bound = true;
            TaskRunner.execute(new TaskRunner.Job() {
                @Override
                public void run(Exception e) {
                    Logger.info(TAG, "try to bind remote mars mService, packageName: %s, className: %s", packageName, className);
                    Intent it = new Intent().setClassName(packageName, className);
                    appContext.bindService(it, ServiceProxy.this, Context.BIND_AUTO_CREATE);
                    boolean success = appContext.bindService(it, instance, Context.BIND_AUTO_CREATE);
                    if (!success)
                        Logger.error(TAG, "remote mars mService bind failed");
                    // CLOSED is reported after the bind attempt whether or not it succeeded; later
                    // states come from handleNetworkStatus.
                    statusListener.onStatusChanged(PipeStatus.CLOSED);
                }
            });
        }
    }

    private void handleNetworkStatus(byte[] buffer) {
        try {
            // payload is "shortLinkStatus,longLinkStatus"
            String netData = new String(buffer, Charset.forName("UTF-8"));
            String[] result = netData.split(",");

            int shortLinkStatus = Integer.valueOf(result[0]);
            int longLinkStatus = Integer.valueOf(result[1]);

            // Only the long-link value decides the reported state: 4 maps to ONLINE, 3 to
            // CONNECTING, and -1, 0, 1, 2 and 5 to CLOSED, while any other value reports nothing;
            // for example the payload "0,4" reports ONLINE.
            switch (longLinkStatus) {
                case 4:
                    statusListener.onStatusChanged(PipeStatus.ONLINE);
                    break;
                case -1:
                case 0:
                case 1:
                case 2:
                case 5:
                    statusListener.onStatusChanged(PipeStatus.CLOSED);
                    break;
                case 3:
                    statusListener.onStatusChanged(PipeStatus.CONNECTING);
                    break;
            }

            Logger.debug(TAG, " networkStatusChanged -----> longlinkstatus: " + longLinkStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setForeground(boolean isForeground) {
        Logger.debug(TAG, "remote mars setForeground ");
        try {
            if (isServiceAlive()) {
                remoteService.setMode(isForeground ? 1 : 0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    //============begin wrap connection strategies

    BaseEvent.ConnectionReceiver connectionReceiver;

    private void registerConnectionReceiver() {
        if (appContext == null)
            return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Any earlier receiver is unregistered first, so only one stays registered across
        // reconnects.
        unregisterConnectionReceiver();
        connectionReceiver = new BaseEvent.ConnectionReceiver();
        appContext.registerReceiver(connectionReceiver, filter);
    }

    private void unregisterConnectionReceiver() {
        if (connectionReceiver == null || connectionReceiver == null) {
            return;
        }
        appContext.unregisterReceiver(connectionReceiver);
        connectionReceiver = null;
    }

    //============end wrap connection strategies
}
