package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.share.AppFlavor;

/**
 * Stand-in for Firebase Remote Config, for running the app under Robolectric. fetch asks the local
 * server (AppFlavor.localServer(), the system property blizchat.server; POST /config/fetch on port
 * 8080, answered {code, msg, data: {key: value}}) for its values; activate makes the last fetched
 * values the ones read. With no local server set, fetch fails and every key reads as unset
 * ("", 0, false), which leaves the app on its own defaults.
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Executor FETCHER = Executors.newSingleThreadExecutor();
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    /** Fetches the server's values; the cache expiration is not kept (every fetch asks). */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final String host = AppFlavor.localServer();
        if (host == null) {
            Log.d(TAG, "fetch: no config server");
            return Tasks.forException(new IOException("no config server"));
        }
        return Tasks.call(FETCHER, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                JSONObject answer = new JSONObject(post("http://" + host + ":8080/config/fetch"));
                if (answer.optInt("code") != 200) {
                    throw new IOException("config fetch: " + answer.optString("msg"));
                }
                JSONObject data = answer.optJSONObject("data");
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = data == null ? null : data.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, data.getString(key));
                }
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = values;
                }
                return null;
            }
        });
    }

    private static String post(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write("{}".getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }

    /** Makes the last fetched values active; true when there were any to activate. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value)
                || "on".equalsIgnoreCase(value);
    }
}
