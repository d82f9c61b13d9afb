/*
 * Long-lived service that starts the Mars networking stack and exposes it to binders. onCreate
 * builds one MarsCallback, registers it with AppLogic, StnLogic and SdtLogic, and configures the
 * server addresses and client version from MarsParamsImpl. It then takes a timed partial wake
 * lock. onBind hands that same callback to clients. onDestroy tells the callback the service is
 * gone, drops it, clears the running flag and releases the lock.
 */
package com.meldalia.mars.impl.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import app.share.AppFlavor;
import app.share.DeviceUtils;
import app.share.Logger;
import app.share.MarsCallback;
import app.share.MarsParams;
import app.share.MarsParamsImpl;

import com.tencent.mars.Mars;
import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;
import com.tencent.mars.stn.StnLogic;

import java.util.Calendar;

public class MarsService extends Service {

    /**
     * Created at most once per service instance and read or written only inside the synchronized
     * lock methods.
     */
    private PowerManager.WakeLock wakeLock;
    private MarsCallback marsCallback;
    private MarsParams marsParams = new MarsParamsImpl();
    /**
     * Starts true and becomes false only in shutdown, so callers of isRunning see false once
     * onDestroy has begun.
     */
    private boolean running = true;

    @Override
    public void onCreate() {
        super.onCreate();
        initMars();
        acquireWakeLock(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before the lock is released, so the callback is told of the shutdown while the
        // device is still kept awake.
        shutdown();
        releaseWakeLock();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // MarsCallback serves as the binder; after shutdown the field is null and any later bind
        // gets null.
        return marsCallback;
    }

    private void initMars() {
        Logger.info("Mars.Service", "mars service create -> mMarsParams: " + marsParams);

        // The same instance serves as the callback for all three logic modules and as the binder,
        // so they all share one MarsParams.
        marsCallback = new MarsCallback(this, marsParams);
        AppLogic.setCallBack(marsCallback);
        StnLogic.setCallBack(marsCallback);
        SdtLogic.setCallBack(marsCallback);

        // The callbacks are registered before Mars.init and Mars.onCreate, so they are already in
        // place when these run.
        Mars.init(this.getApplicationContext(), new Handler(Looper.getMainLooper()));
        StnLogic.setLonglinkSvrAddr(marsParams.getLonglinkHost(), marsParams.getLonglinkPort());
        StnLogic.setShortlinkSvrAddr(marsParams.getShortlinkPort());
        // In debug mode the long-link host is mapped to AppFlavor.localServer() when that is set,
        // and otherwise to a fixed fallback address.
        if (DeviceUtils.isDebugMode()) {
            StnLogic.setDebugIP(marsParams.getLonglinkHost(),
                    AppFlavor.localServer() != null ? AppFlavor.localServer() : "203.0.113.10");
        }

        StnLogic.setClientVersion(marsParams.getClientVersion());
        Mars.onCreate(true);
        Logger.info("Mars.Service", "mars service created ----: " + this);
    }

    /**
     * Safe to call with no callback, because of the null check, and clears the field so the
     * callback is not kept after destruction.
     */
    private void shutdown() {
        running = false;
        if (marsCallback != null)
            marsCallback.notifyServiceDestroyed();
        marsCallback = null;
        Logger.info("Mars.Service", "mars service notifyMarsServiceDestroyed :" + this);
    }

    /**
     * Synchronized with releaseWakeLock so both methods see the same wakeLock field. The null
     * check keeps a second call from creating or acquiring another lock.
     */
    private synchronized void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MarsService.class.getName());
            // With reference counting on, each acquire must be matched by one release. Only one
            // acquire happens per lock object here.
            wakeLock.setReferenceCounted(true);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Hold the lock longer during daytime hours than at night
            if (hour < 23 && hour > 6) {
                // Example: at 14:00 the hour is 14, so the lock is held for 300000 ms (5 minutes).
                // At 23:00 or 03:00 it is held for only 5000 ms. The timeout releases it
                // automatically.
                wakeLock.acquire(300000L);
            } else {
                wakeLock.acquire(5000L);
            }
            Logger.info("Mars.Service", "mars service native getLock :" + this);
        }
    }

    private synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            Logger.info("Mars.Service", "mars service native releaseLock :" + this);
            // A timed lock may already have expired by onDestroy. Releasing a reference-counted
            // lock that is no longer held throws, so the call is guarded by isHeld.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }



    public boolean isRunning() {
        return running;
    }
}
