package com.meldalia.imk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Whether bound or started, this service only hands out an empty binder; start commands get the
 * default return value.
 */
public class AlarmService extends Service {

    private AlarmBinder binder = new AlarmBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null
                && intent.hasExtra("action")) {
            intent.getIntExtra("action", 1000);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public class AlarmBinder extends Binder {
    }
}
