/*
 * Runs as a background service that, once started, hands a task to TaskRunner. The task takes the
 * service out of the foreground, cancels notification 1 and stops the service. onBind returns
 * null, so clients can only start this service, not bind to it.
 */
package com.meldalia.mars.impl.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.share.Logger;
import app.share.TaskRunner;

public class GuardService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void run() {
                stopForeground(true);
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
                stopSelf();
                Logger.info("Mars.Guard", "mars GuardService startForeground :" + this);
            }

            @Override
            public void onError(Exception e) {

            }
        }, 1000L, 0L);
        // START_STICKY asks the system to restart the service if it is killed, and each restart
        // schedules the same stopping task again.
        return START_STICKY;
    }
}
