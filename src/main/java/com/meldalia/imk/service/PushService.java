package com.meldalia.imk.service;

import android.text.TextUtils;

import app.share.Logger;
import com.google.firebase.messaging.RemoteMessage;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Arrays;

public class PushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if(Logger.debugEnabled) {
            Logger.debug("Cloud.PushService", "onMessageReceived: From = " + message.getFrom()
                    + " Data: " + Arrays.toString(message.getData().keySet().toArray()));
        }

        // Only the "content" data field is forwarded; messages without it return here and never
        // reach the superclass handler.
        String content = message.getData().get("content");
        if(TextUtils.isEmpty(content)) {
            return;
        }
        NotifyService.enqueueMessage(this, content);

        super.onMessageReceived(message);
    }
}
