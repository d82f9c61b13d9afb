/*
 * Bootstraps the app's shared singletons when a process starts. attachBaseContext decides once
 * whether this is the main process by finding its pid in the running process list. onCreate then
 * sets up context, network utilities and the logger for every process, but returns early in any
 * other process. In the main process it wires permissions, app state, user data, image cache,
 * analytics, remote config, crash reporting, the service proxy and the transfer platform in a
 * fixed order. It then hands log setup, the service start and slower manager warm-up to two
 * background tasks.
 */
package com.meldalia.imt;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.provider.FontRequest;

import app.share.AccountManager;
import app.share.AckManager;
import app.share.AnalyticsRegistry;
import app.share.AppContext;
import app.share.AppLinkInfo;
import app.share.AppPrefs;
import app.share.AppState;
import app.share.AppStateProviderImpl;
import app.share.BeylaTracker;
import app.share.ChatApplication;
import app.share.ChatNavigatorImpl;
import app.share.ChatNotificationManager;
import app.share.CommandSender;
import app.share.ComponentInitializer;
import app.share.CrashReporter;
import app.share.DebugSwitch;
import app.share.DefaultPermissionHandler;
import app.share.DefaultTransferFactory;
import app.share.DeleteHelper;
import app.share.DeviceUtils;
import app.share.EmojiFontConfig;
import app.share.ExpiringCache;
import app.share.FacebookEvents;
import app.share.ImageLoader2;
import app.share.ImageLoaderConfig;
import app.share.Logger;
import app.share.MessageDatabase;
import app.share.MultiDexHelper;
import app.share.NetworkUtils2;
import app.share.PageRouterHolder;
import app.share.PermissionManager;
import app.share.PipeStatusManager;
import app.share.PluginManager;
import app.share.Preferences;
import app.share.ReceiveBus;
import app.share.RemoteConfig;
import app.share.ServiceProxy;
import app.share.SessionManager;
import app.share.StatsReporter;
import app.share.TaskFactoryHolder;
import app.share.TaskRunner;
import app.share.TransRobot;
import app.share.TransStateHandler;
import app.share.TransTaskManager;
import app.share.TransferNotificationManager;
import app.share.TransferTaskManager;
import app.share.FileRecordManager;
import app.share.WifiInfoProvider;

import com.blizchat.R;
import com.crashlytics.android.Crashlytics;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.talnero.filter.utils.Cryptor;

import java.util.HashMap;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class MainApplication extends ChatApplication {

    /**
     * Defaults to true and is overwritten once in attachBaseContext, before onCreate reads it; a
     * process with any other name gets false and skips the main-process setup.
     */
    private boolean isMainProcess = true;

    @Override
    public void attachBaseContext(Context base) {
        // The process check runs before the superclass call and uses only the passed-in base
        // context.
        isMainProcess = checkMainProcess(base);
        super.attachBaseContext(base);
        MultiDexHelper.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These steps come before the main-process check, so every process of the app gets
        // context, network utilities and the logger.
        AppContext.init(this);
        NetworkUtils2.init(this);
        Logger.setTagPrefix("WS.");
        // Verbose logging turns on when either the debug server is selected or the debug
        // preference is set; initXlog later reads the same flag to pick its mode.
        Logger.debugEnabled = NetworkUtils2.isDebugServer() || AppPrefs.isOpenDebug();
        if (Logger.debugEnabled) {
            Logger.setLevel(android.util.Log.VERBOSE);
        }
        Logger.d("MainApplication", "onCreate()");

        // Any non-main process stops here and never runs the setup below.
        if (!isMainProcess) {
            return;
        }

        trackFacebookAdInstall();
        DebugSwitch.setEnabled(false);
        PermissionManager.setHandler(new DefaultPermissionHandler());
        // The state provider is installed before initUserData, which reads the storage path
        // through AppState.
        AppState.setProvider(new AppStateProviderImpl());
        initUserData();
        initImageLoader();
        StatsReporter.init(this, new AnalyticsRegistry());
        RemoteConfig.initFirebase(this);
        CrashReporter.init(this, new Crashlytics());
        // Service wiring comes before startBackgroundTasks, whose first task starts this same
        // proxy.
        initServices();
        initPlatform();
        Logger.d("MainApplication", "initBackground()");
        startBackgroundTasks();
        initEmojiCompat();
        initTaskHandler();
        WifiInfoProvider.installWifiProvider();

    }

    @Override
    public void onLowMemory() {
        Logger.d("MainApplication", "onLowMemory()");
        try {
            // Failures from the image loader are swallowed so the superclass callback below always
            // runs.
            ImageLoader2.get(this).clearMemory();
        } catch (Exception e) {
            // ignore
        }
        super.onLowMemory();
    }

    /**
     * The framework's trim level is passed unchanged to the image loader.
     */
    @Override
    public void onTrimMemory(int level) {
        Logger.d("MainApplication", "onTrimMemory() " + level);
        try {
            ImageLoader2.get(this).trimMemory(level);
        } catch (Exception e) {
            // ignore
        }
        super.onTrimMemory(level);
    }

    private void initServices() {
        // The proxy is initialized with the receive bus and pipe status manager before it is
        // handed to AckManager and CommandSender, which both send through it.
        ServiceProxy.getInstance().init(getApplicationContext(),
                getPackageName(),
                ReceiveBus.getInstance(),
                PipeStatusManager.getInstance());
        // set proxy for command sender and ack manager
        AckManager.sender = ServiceProxy.getInstance();
        CommandSender.client = ServiceProxy.getInstance();
        ComponentInitializer.getInstance().init(getApplicationContext());

    }

    private void initPlatform() {
        TaskFactoryHolder.setFactory(new DefaultTransferFactory());
        // Creates the manager singleton after the transfer factory is registered and before the
        // state handler registers.
        TransferTaskManager.getInstance();
        TransStateHandler.getInstance().register();
    }

    private void initUserData() {
        // Scopes the message database to the current account id and roots file records at the app
        // storage path.
        MessageDatabase.setUserId(AccountManager.getInstance().getUid());
        FileRecordManager.setRootDir(AppState.getInstance().getStoragePath());
    }

    private void initImageLoader() {
        // The expiring cache is built on this application and passed to Preferences inside the
        // image loader config.
        ExpiringCache cache = new ExpiringCache(this);
        Preferences.init(new ImageLoaderConfig.Builder().setCache(cache).build());
    }

    private void startBackgroundTasks() {
        // Two separate background tasks run the slow setup off the main thread; this method sets
        // no order between them.
        TaskRunner.runInBackground(new TaskRunner.NamedTask("initBackground") {
            @Override
            public void runTask() {
                // Within this task, file logging is set up before the service is started and
                // before Cryptor is initialized.
                initXlog();
                ServiceProxy.getInstance().start("key_main_start");
                Cryptor.init();
            }
        });

        TaskRunner.runInBackground(new TaskRunner.NamedTask("initBackground") {
            @Override
            public void runTask() {
                // Purges file-record groups for the current uid; the analytics login user is set
                // only for a positive uid, so uid 0 skips it.
                FileRecordManager.getInstance().purgeGroup(AccountManager.getInstance().getUid());
                long userId = AccountManager.getInstance().getUid();
                if (userId > 0) {
                    AnalyticsRegistry.setLoginUser(String.valueOf(AccountManager.getInstance().getUid()));
                }

                // These calls only create the singletons ahead of first use.
                ChatNotificationManager.getInstance();
                TransferNotificationManager.getInstance();
                SessionManager.getInstance();
                // Lite devices skip loading stored transfer tasks.
                if (!DeviceUtils.isLiteDevice()) {
                    TransTaskManager.getInstance().loadTasks();
                }

                initPlugins();
                TransRobot.getInstance();
            }
        });
    }

    private void initXlog() {
        // Both native libraries load before any Xlog call in this method.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("marsxlog");

        String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A regular install logs under external storage at /xlog/WeShare, the lite variant at
        // /xlog/ShareLite; the cache directory stays in the app's internal files directory.
        String logPath = sdcardDir + (DeviceUtils.isShareLite() ? "/xlog/ShareLite" : "/xlog/WeShare");
        String cacheDir = getFilesDir() + "/xlog/cache";

        // Debug mode opens the appender and sets the level with value 0 and echoes logs to the
        // console; otherwise value 2 is used with the console off. Both branches install Xlog as
        // the log implementation.
        if (Logger.debugEnabled) {
            Xlog.appenderOpen(0, 0, cacheDir, logPath, "ws", "");
            Xlog.setConsoleLogOpen(true);
            Log.setLogImp(new Xlog());
            Log.setLevel(0, true);
        } else {
            Xlog.appenderOpen(2, 0, cacheDir, logPath, "ws", "");
            Xlog.setConsoleLogOpen(false);
            Log.setLogImp(new Xlog());
            Log.setLevel(2, true);
        }
    }

    private void initPlugins() {
        try {
            // Plugin load errors are swallowed so the rest of the background task, including
            // TransRobot, still runs.
            PluginManager.load(getApplicationContext());
        } catch (Exception e) {
            // ignore
        }
    }

    private void initEmojiCompat() {
        // Requests the emoji font from the Google Play services font provider, checked against the
        // certificate array resource.
        FontRequest fontRequest = new FontRequest(
            "com.google.android.gms.fonts",
            "com.google.android.gms",
            "Noto Color Emoji Compat",
            R.array.com_google_android_gms_fonts_certs);

        // The callback only writes to the platform log, so a failed font load does not stop
        // startup.
        DeleteHelper.init(
            new EmojiFontConfig(getApplicationContext(), fontRequest)
                .setReplaceAll(true)
                .registerInitCallback(new DeleteHelper.EmojiTask() {
                    @Override
                    public void onInitialized() {
                        android.util.Log.i("MainApplication", "EmojiCompat initialized");
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        android.util.Log.e("MainApplication", "EmojiCompat initialization failed", throwable);
                    }
                }));
    }

    private void initTaskHandler() {
        PageRouterHolder.setRouter(new ChatNavigatorImpl());
    }

    // whether within main process
    private boolean checkMainProcess(Context context) {
        // Finds this pid in the running process list and compares that process's name with the
        // package name; a process named after the package plus a suffix such as :remote returns
        // false.
        try {
            int myPid = android.os.Process.myPid();
            String myPkgName = context.getPackageName();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            // A missing or empty list gives no answer, so the process is treated as main and gets
            // full setup.
            if (processes == null || processes.isEmpty()) {
                return true;
            }

            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (myPid == process.pid) {
                    return process.processName.equals(myPkgName);
                }
            }
            // Reaching here means this pid was not in the list.
            return false;
        } catch (Exception e) {
            // Any exception also defaults to main.
            return true;
        }
    }

    /**
     * Reports the Facebook app link only while no first startup time is stored.
     */
    private void trackFacebookAdInstall() {
        // The event SDK is initialized on every start; only the app-link lookup below is limited
        // to first start.
        FacebookEvents.init(this);

        // A stored value of 0 means no first startup time yet; any other value ends the method
        // here.
        long time = AppPrefs.getFirstStartupTime(this);
        if (time != 0) {
            return;
        }

        // The lookup runs as a background task whose completion callback is empty, so its errors
        // are not reported.
        TaskRunner.run(new TaskRunner.BackgroundTask() {
            @Override
            public void execute() {
                AppLinkInfo.fetch(MainApplication.this, new AppLinkInfo.Callback() {
                    @Override
                    public void onFetched(AppLinkInfo appLinkData) {
                        // A null result means no link was found and nothing is recorded.
                        if (appLinkData != null) {
                            BeylaTracker.setChannel(MainApplication.this, "facebookad");
                            HashMap<String, String> map = new HashMap<>();
                            map.put("promotion_channel", "facebookad");
                            // adid is the last segment of the target URI's path, e.g. /ads/12345
                            // yields 12345; a URI with no path segments sends only the channel.
                            if (!appLinkData.getTargetUri().getPathSegments().isEmpty()) {
                                map.put("adid", appLinkData.getTargetUri().getLastPathSegment());
                            }

                            StatsReporter.onEvent(MainApplication.this, "FBNewUser_Open", map);
                            Logger.d("MainApplication", "applinkdata = " + appLinkData.getTargetUri());
                        }
                    }
                });
            }

            @Override
            public void callback(Exception e) {
            }
        });
    }
}
