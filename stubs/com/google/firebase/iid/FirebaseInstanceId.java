package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;
import java.util.UUID;

import app.share.AppFlavor;

/**
 * Stand-in for Firebase Instance ID, for running the app under Robolectric. With a local server
 * set (AppFlavor.localServer(), the system property blizchat.server) it issues a push token and
 * has the messaging stand-in receive that token's messages from the server; without one no token
 * is issued (getToken answers null, as the real one does before a token exists). Deleting the
 * instance id drops the token and issues a new one, which the app's service for
 * com.google.firebase.INSTANCE_ID_EVENT is told of (onTokenRefresh), as Firebase does.
 */
public class FirebaseInstanceId {

    public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null && AppFlavor.localServer() != null) {
            token = UUID.randomUUID().toString();
            FirebaseMessagingService.receive(AppFlavor.localServer());
        }
        return token;
    }

    public void deleteInstanceId() {
        synchronized (this) {
            token = null;
        }
        Log.d("FirebaseInstanceId", "deleteInstanceId");
        if (getToken() != null) {
            startAppService(ACTION_TOKEN_REFRESH, null);
        }
    }

    /**
     * Starts the app's service that handles the action (declared in its manifest) on the main
     * thread, as Firebase hands its events to the app; nothing when no app is initialized or no
     * service declares the action.
     */
    public static void startAppService(final String action, final Bundle extras) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FirebaseApp app = FirebaseApp.getInstance();
                if (app == null) {
                    return;
                }
                Context context = app.getApplicationContext();
                Intent intent = new Intent(action).setPackage(context.getPackageName());
                List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
                if (services == null || services.isEmpty()) {
                    Log.w("FirebaseInstanceId", "no service for " + action);
                    return;
                }
                intent.setClassName(context, services.get(0).serviceInfo.name);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                context.startService(intent);
            }
        });
    }
}
