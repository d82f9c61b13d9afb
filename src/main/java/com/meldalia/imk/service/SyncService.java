package com.meldalia.imk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import app.share.AppPrefs;
import app.share.Logger;
import app.share.NetworkUtil;
import app.share.NetworkUtil;
import app.share.RemoteConfig;
import app.share.StatsReporter;
import app.share.TaskRunner;
import app.share.TokenStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service that waits for a stable network, runs four report steps once, then repeats the
 * ack step on a timer.
 */
public class SyncService extends Service {

    private String serviceKey = null;
    private SyncBinder binder = new SyncBinder();

    private TimerTask timerTask;
    private Timer timer;
    private Map<String, Boolean> acks = new HashMap<>();
    private boolean running = false;

    @Override
    public void onCreate() {
        Logger.debug("SyncService", "onCreate()");
        super.onCreate();
        timer = new Timer();
    }

    @Override
    public void onDestroy() {
        // A cancelled Timer cannot be reused, so it is dropped here.
        timer.cancel();
        timer.purge();
        timer = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("SyncService", "onStartCommand()");

        // Registered once per instance and unregistered when every action is marked done.
        if (serviceKey == null) {
            serviceKey = TokenStore.register(SyncService.class.getName());
        }

        if (!running) {
            running = true;
            TaskRunner.execute(new TaskRunner.NamedTask("SyncService") {
                @Override
                public void execute() {
                    startReporting();
                }
            });
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("SyncService", "onBind()");
        return binder;
    }

    private void startReporting() {
        running = true;
        long duration = 0;
        long wait = 0;
        // Wait up to 10s for the network to stay connected for 3s
        while (duration < 3000 && wait < 10000) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }

            if (isNetworkAvailable()) {
                duration += 500;
            } else {
                // Any offline sample resets the streak, so 3 s means six consecutive connected 500
                // ms samples.
                duration = 0;
            }

            wait += 500;
        }

        // No stable network within 10 s: the empty action stops the service without running any
        // report.
        if(duration < 3000) {
            markDone("");
            return;
        }

        // All four actions must be marked done before the service unregisters; they are reset to
        // false on each run.
        acks.put("ack", false);
        acks.put("sayHi", false);
        acks.put("present", false);
        acks.put("remark", false);

        reportAck();
        reportSayHi();
        reportUserPresent();
        reportPatchRemark();
        scheduleAckReport();
    }

    private void scheduleAckReport() {
        Logger.debug("SyncService", "exeTimer()");

        // Cancelling the earlier task keeps at most one periodic ack task on the timer.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // The interval defaults to 30 minutes, and the first run is also delayed by one full
        // interval.
        long timeout = RemoteConfig.getLong("upload_ack_report_delta", 1800000L);

        Timer current = timer;
        if (current == null) {
            return;
        }
        createAckTask();
        try {
            current.schedule(timerTask, timeout, timeout);
        } catch (IllegalStateException ex) {
            // The timer was cancelled in onDestroy.
        }
    }

    private boolean isNetworkAvailable() {
        Pair networkConnected = NetworkUtil.getConnectionState(this);
        return (boolean)networkConnected.first || (boolean)networkConnected.second;
    }

    private void reportSayHi() {
        Logger.debug("SyncService", "exeSayHi()");
        markDone("sayHi");
    }

    private void reportAck() {
        Logger.debug("SyncService", "exeAck()");

        markDone("ack");
    }

    private void reportUserPresent() {
        Logger.debug("SyncService", "exeUserPresent()");
        long lastTime = AppPrefs.getUserPresentReportTime(this);
        long delta = System.currentTimeMillis() - lastTime;
        // Skips the report within the remote interval (default 4 hours) since the stored report
        // time; the step still counts as done.
        if(delta < RemoteConfig.getLong("user_present_report_delta", 4L*3600*1000)) {
            markDone("present");
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("network", NetworkUtil.getNetworkType());
        StatsReporter.reportEventSampled(this, "Receive_UserPresent", param, RemoteConfig.getInt("user_present_denominator", 1));
        // The report time is stored after the event call, so a run within the interval skips it.
        AppPrefs.setUserPresentReportTime(this, System.currentTimeMillis());

        markDone("present");
    }

    private void reportPatchRemark() {
        Logger.debug("SyncService", "exePatchRemark()");

        markDone("remark");
    }

    // Stops the service once every pending action is done, or right away for an empty action
    private void markDone(String action) {
        Logger.info("SyncService", "quit " + action);
        boolean done = true;
        // An empty action skips the ack bookkeeping, so done stays true.
        if (!TextUtils.isEmpty(action)) {
            acks.put(action, true);
            for (Map.Entry<String, Boolean> entry : acks.entrySet()) {
                done = done && entry.getValue();
            }
        }

        if (done) {
            Logger.info("SyncService", "service stop! ");
            // The timer is not cancelled here; the periodic ack task keeps running until
            // onDestroy.
            SyncService.this.running = false;
            TokenStore.unregister(SyncService.this.serviceKey);
        }
    }

    private void createAckTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Periodic acks are skipped while offline; each one that runs marks "ack" done
                // again.
                if (isNetworkAvailable()) {
                    reportAck();
                }
            }
        };
    }

    public class SyncBinder extends Binder {
    }

}
