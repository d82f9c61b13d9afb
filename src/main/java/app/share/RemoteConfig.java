/*
 * Wraps Firebase Remote Config. initFirebase initialises the Firebase app that the getInstance
 * calls here rely on, and enables developer mode from the debug switch. fetchConfig fetches new
 * values and activates them only on success. The typed getters first pass each key through
 * resolveKey, which prefers a "_weshare"-suffixed key when that key has a value. They return the
 * caller's default when the resolved value's string form is empty.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfig {
    public static String logTag = "FirebaseConfig";

    /**
     * seconds to refresh config: 43200 = half day
     */
    public static long fetchIntervalSeconds = 3600 * 12;

    /**
     * init firebase and apply config settings
     */
    public static void initFirebase(Context ctx) {
        FirebaseApp.initializeApp(ctx.getApplicationContext());
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(Logger.debugEnabled).build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(settings);
    }

    /**
     * refresh config
     */
    public static void fetchConfig(Context ctx) {
        // The value is passed to fetch as the cache expiration in seconds, so a fetch inside that
        // window is served from the cache.
        long cacheExpandTime = fetchIntervalSeconds;
        if (Logger.debugEnabled) {
            cacheExpandTime = 10; // every 10 seconds in debug mode
        }
        FirebaseRemoteConfig.getInstance().fetch(cacheExpandTime).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // A failed fetch activates nothing and logs nothing, so the values already active
                // stay in use.
                if (task.isSuccessful()) {
                    FirebaseRemoteConfig.getInstance().activate();
                    Logger.info(logTag, "config refresh");
                }
            }
        });
    }

    public static int getInt(String key, final int defaultValue) {
        final String externalKey = resolveKey(key);
        // An empty string form means no value is set, so the default is returned. Otherwise the
        // long is narrowed to int, so 4294967297 becomes 1.
        if (TextUtils.isEmpty(FirebaseRemoteConfig.getInstance().getString(externalKey))) return defaultValue;
        long value = FirebaseRemoteConfig.getInstance().getLong(externalKey);
        return (int)value;
    }

    public static long getLong(String key, final long defaultValue) {
        final String externalKey = resolveKey(key);
        if (TextUtils.isEmpty(FirebaseRemoteConfig.getInstance().getString(externalKey))) return defaultValue;
        long value = FirebaseRemoteConfig.getInstance().getLong(externalKey);
        return value;
    }

    public static boolean getBoolean(String key, final boolean defaultValue) {
        final String externalKey = resolveKey(key);
        // The string check runs first so that an unset key returns the caller's default rather
        // than the library's false.
        if (TextUtils.isEmpty(FirebaseRemoteConfig.getInstance().getString(externalKey))) return defaultValue;
        boolean value = FirebaseRemoteConfig.getInstance().getBoolean(externalKey);
        return value;
    }

    public static String getString(String key, final String defaultValue) {
        final String externalKey = resolveKey(key);
        String value = FirebaseRemoteConfig.getInstance().getString(externalKey);
        // An empty remote value counts as unset, so a remote empty string can never replace the
        // default.
        if (TextUtils.isEmpty(value)) {
            value = defaultValue;
        }
        return value;
    }

    public static long getHttpTimeout(String key, final long defaultValue) {
        // For key "user_report" this reads "http_time_out_user_report", or
        // "http_time_out_user_report_weshare" when that key has a value.
        return getLong("http_time_out_" + key, defaultValue);
    }

    /**
     * normal config key may be http_time_out_user_report, we will add "_weshare" while read config
     *
     * @return resolved key
     */
    private static String resolveKey(String key) {
        final String externalKey = key + "_weshare";
        // The suffixed key wins only when its string value is non-empty. Otherwise the plain key
        // is returned, even if its value is empty too.
        if (TextUtils.isEmpty(FirebaseRemoteConfig.getInstance().getString(externalKey))) {
            return key;
        }
        return externalKey;
    }


}
