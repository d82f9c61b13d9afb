package com.meldalia.imk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.share.AccountManager;
import app.share.Base64Codec;
import app.share.ChatMessage;
import app.share.ChatMsgParser;
import app.share.Logger;
import app.share.MessageManager;
import app.share.RequestKey;
import app.share.ProtoParser;

public class NotifyService extends Service {

    private NotifyBinder binder = new NotifyBinder();

    /**
     * Hands a push payload to the service through startService. If the start throws, for example
     * because background starts are refused, the error is logged and the message is dropped.
     */
    public static void enqueueMessage(Context context, String message) {
        try {
            Intent startIntent = new Intent(context, NotifyService.class);
            startIntent.putExtra("fcm_msg", message);
            context.startService(startIntent);
        } catch (Exception ex) {
            Logger.error("NotifyService", ex);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null
                && intent.hasExtra("fcm_msg")) {
            String message = intent.getStringExtra("fcm_msg");
            handleMessage(message);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void handleMessage(String message) {
        try {
            // Messages that arrive while signed out are discarded, not queued.
            if (!AccountManager.getInstance().isSignedIn()) {
                return;
            }

            byte[] data = Base64Codec.decode(message);
            RequestKey event = ProtoParser.parseEvent(data);

            // For these five event codes, a true result from checkAccess consumes the event, and
            // no chat message is built.
            if(event.opCode == 6100
                    || event.opCode == 6101
                    || event.opCode == 6104
                    || event.opCode == 6102
                    || event.opCode == 6103) {
                if(MessageManager.getInstance().checkAccess(event)) {
                    return;
                }
            }

            // Only chatType 2 is parsed with accept set.
            boolean accept = event.type == 2;
            ChatMessage msg = ChatMsgParser.parse(event, accept);
            if(msg != null) {
                MessageManager.getInstance().receiveMessage(msg);
            }
        } catch (Exception ex) {
            // Any decode or parse exception drops the message; only the raw payload is logged.
            Logger.warn("NotifyService", "Invalid FCM Content: " + message);
        }
    }

    public class NotifyBinder extends Binder {
    }
}
