/*
 * Copies every String extra except from in a MESSAGING_EVENT start into a RemoteMessage, with from
 * as its sender. Unlike Firebase, whose messages arrive through Google Play services, nothing
 * arrives here until receive starts the polling thread, and each message carries only the one data
 * field, content.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's FirebaseMessagingService, for running the app under Robolectric. In
 * place of the cloud service, one thread long-polls the local server (GET /fcm/receive?token=,
 * port 8080) for the messages sent to this install's token; each one's data field "content" is
 * handed to the app's service for com.google.firebase.MESSAGING_EVENT, whose start calls
 * onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    private static final String TAG = "FirebaseMessaging";
    private static Thread receiver;

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGE.equals(intent.getAction()) && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                if (!"from".equals(key) && extras.get(key) instanceof String) {
                    data.put(key, extras.getString(key));
                }
            }
            onMessageReceived(new RemoteMessage(extras.getString("from"), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Starts receiving the current token's messages from the server at host (once). */
    public static synchronized void receive(final String host) {
        if (receiver != null) {
            return;
        }
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        poll(host);
                    } catch (Exception e) {
                        Log.d(TAG, "receive: " + e);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }, "fcm-receiver");
        receiver.setDaemon(true);
        receiver.start();
    }

    private static void poll(String host) throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + ":8080/fcm/receive?token="
                + URLEncoder.encode(token, "UTF-8")).openConnection();
        connection.setReadTimeout(30000);
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        JSONArray messages = new JSONArray(body.toString("UTF-8"));
        for (int i = 0; i < messages.length(); i++) {
            Bundle extras = new Bundle();
            extras.putString("from", host);
            extras.putString("content", messages.getString(i));
            FirebaseInstanceId.startAppService(ACTION_MESSAGE, extras);
        }
    }
}
