/*
 * Keeps one reference-counted binding to ShareService for the whole process. bind2 can queue a
 * callback and then increments the count; only the first call acquires a ServiceKeeper token and
 * binds. When the binder arrives, onServiceConnected stores the service and runs the queued
 * callbacks. A binder of any other type starts a background diagnostics report instead. Later
 * bind2 calls run the callbacks at once if the service is already connected. A separate set
 * records excluded activity class names.
 */
package app.share;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lenovo.anyshare.service.ShareService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceFactory {
    /**
     * Null before the connection completes, after a disconnect and after the last unbind; it is
     * read and written through synchronized accessors.
     */
    private static ChannelService service;
    /**
     * Number of bind2 calls not yet matched by unbind2.
     */
    private static final AtomicInteger bindCount = new AtomicInteger(0);
    /**
     * Callbacks waiting for the service; they are added, run and cleared under the class lock.
     */
    private static final List<ReadyCallback> listeners = new ArrayList<>();
    /**
     * Held from the first bind2 until the unbind2 that brings the count to zero.
     */
    private static String serviceToken = null;
    /**
     * Keyed by class name, so lookups compare names rather than Class objects.
     */
    private static Set<String> excludedActivities = new HashSet<>();

    /**
     * Interface used to listen to service ready event.
     */
    public interface ReadyCallback {
        /**
         * Invoked when the service is ready.
         */
        void onReady();
    }

    /**
     * One shared connection object, so the unbindService call in unbind2 refers to the same
     * connection that was bound.
     */
    private static ServiceConnection connection = new ServiceConnection() {
        @Override
		public void onServiceConnected(ComponentName name, IBinder obj) {
            Logger.d("UI.ServiceFactory", "onServiceConnected()");
            // Only a binding in the same process delivers the LocalBinder object itself. Otherwise
            // the service stays null and queued callbacks keep waiting.
            if (!(obj instanceof ShareService.LocalBinder)) {
                reportBindFailure();
                return;
            }
            // The service must be set first, because notifyServiceReady returns early while it is
            // null.
            setService(((ShareService.LocalBinder) obj).getService());
            notifyServiceReady();
        }

        @Override
		public void onServiceDisconnected(ComponentName name) {
            Logger.d("UI.ServiceFactory", "onServiceDisconnected()");
            // Queued callbacks are kept; a later reconnection delivers them through
            // onServiceConnected.
            setService(null);
        }

    };

    private ServiceFactory() {
    }

    public static synchronized ChannelService getService() {
        return service;
    }

    private static synchronized void setService(ChannelService service) {
        ServiceFactory.service = service;
    }

    /**
     * Example: the first call brings the count to 1 and starts the bind, so its callback waits for
     * the connection. A second call brings the count to 2 and runs callbacks immediately if the
     * service is already set; otherwise they stay queued.
     */
    public static void bind2(Context c, ReadyCallback callback) {
        // The callback is queued before the count changes, so the notify on either path finds it.
        synchronized (ServiceFactory.class) {
            if (callback != null) {
                listeners.add(callback);
            }
        }

        int count = bindCount.incrementAndGet();
        if (count == 1) {
            serviceToken = ServiceKeeper.acquire(ShareService.class.getName());
            Intent intent = new Intent();
            // The intent names the service class explicitly within this app's own package.
            intent.setClassName(c.getPackageName(), ShareService.class.getName());
            c.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            notifyServiceReady();
        }

        Logger.v("UI.ServiceFactory", "After bind() is called: " + count);
    }

    /**
     * Each call must pair with one earlier bind2. Only the call that brings the count to zero
     * unbinds, drops the callbacks still queued and releases the keeper token.
     */
    public static void unbind2(Context c) {
        int count = bindCount.decrementAndGet();
        if (count == 0) {
            c.unbindService(connection);
            // The service is cleared here because unbindService itself does not trigger
            // onServiceDisconnected.
            setService(null);
            synchronized (ServiceFactory.class) {
                listeners.clear();
            }
            ServiceKeeper.release(serviceToken);
            serviceToken = null;
        }
        Logger.v("UI.ServiceFactory", "After unbind() is called: " + count);
    }

    /**
     * Marks the specified activity as excluded.
     * @param cls the activity class
     */
    public static void excludeActivity(Class<? extends Activity> cls) {
        excludedActivities.add(cls.getName());
    }

    /**
     * Includes an activity which was excluded previously.
     * @param cls the activity class
     */
    public static void includeActivity(Class<? extends Activity> cls) {
        excludedActivities.remove(cls.getName());
    }

    public static boolean isActivityExcluded(Class<? extends Activity> cls) {
        return excludedActivities.contains(cls.getName());
    }

	/**
	 * Callbacks run on the caller's thread while the class lock is held, and each runs at most
	 * once because the list is cleared afterwards.
	 */
	private static synchronized void notifyServiceReady() {
        if (service == null) {
            return;
        }
        for (ReadyCallback l : listeners) {
            l.onReady();
        }
        listeners.clear();
	}

    /**
     * Only starts the asynchronous diagnostics and returns; nothing is retried.
     */
    static void reportBindFailure() {
        collectBindDiagnostics();
    }

    /**
     * Reports the processes hosting the share service and the current process.
     */
    private static void collectBindDiagnostics() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = AppContext.get();
                    String serviceName = ShareService.class.getName();
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    int myPid = android.os.Process.myPid();
                    String processName = "unknown";
                    List<Integer> servicePids = new ArrayList<>();
                    List<String> serviceProcesses = new ArrayList<>();
                    // Inspects at most 200 running services.
                    List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(200);
                    int servicePid = 0;
                    if (services != null) {
                        for (ActivityManager.RunningServiceInfo info : services) {
                            if (serviceName.equals(info.service.getClassName())) {
                                // remember the first matching service
                                if ("unknown".equals(processName)) {
                                    // When nothing matches, processName stays "unknown" and
                                    // servicePid stays 0, so pid_equal is reported as false.
                                    processName = info.process;
                                    servicePid = info.pid;
                                }
                                servicePids.add(info.pid);
                                serviceProcesses.add(info.process);
                            }
                        }
                    }
                    List<String> myProcesses = new ArrayList<>();
                    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                    if (processes != null) {
                        // Keeps the names of running processes whose pid equals this process's
                        // pid.
                        for (ActivityManager.RunningAppProcessInfo info : processes) {
                            if (info.pid == myPid) {
                                myProcesses.add(info.processName);
                            }
                        }
                    }
                    // Produces text such as "[1200]-[a]-[b]": the service pids, then the service
                    // process names, then this process's names.
                    StringBuilder builder = new StringBuilder().append(servicePids).append("-").append(serviceProcesses)
                            .append("-").append(myProcesses);
                    // LinkedHashMap keeps the parameters in insertion order.
                    HashMap<String, String> params = new LinkedHashMap<>();
                    params.put("pid_equal", String.valueOf(myPid == servicePid));
                    params.put("process_name", processName);
                    params.put("process_info", builder.toString());
                    StatsReporter.onEvent(context, "ERR_ShareServiceBind", params);
                } catch (Throwable t) {
                    // diagnostics only, failures are ignored
                }
            }
        });
    }
}
