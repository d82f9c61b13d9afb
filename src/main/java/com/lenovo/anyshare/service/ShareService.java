package com.lenovo.anyshare.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.share.Channel;
import app.share.ChannelService;
import app.share.Logger;

/**
 * Hosts the local share session: the message channel to the devices this phone shares with. Bound
 * in this process through ServiceFactory, which gets the service from its LocalBinder.
 */
public class ShareService extends Service implements ChannelService {

    private final LocalBinder binder = new LocalBinder();
    private Channel channel;

    /** Hands the service itself to clients in this process. */
    public class LocalBinder extends Binder {
        public ChannelService getService() {
            return ShareService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        channel = new Channel(this);
        Logger.info("ShareService", "share service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (channel != null) {
            channel.close();
            channel = null;
        }
        Logger.info("ShareService", "share service destroyed");
    }

    @Override
    public Channel getChannel() {
        return channel;
    }
}
