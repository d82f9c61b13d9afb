package app.share;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps an app service started while anyone holds a token for it, so it outlives the unbinding of
 * its clients: the first token for a service starts it, releasing the last one stops it.
 */
public final class ServiceKeeper {

    private static final String TAG = "ServiceKeeper";

    /** The service class name of every token held. */
    private static final Map<String, String> tokens = new HashMap<>();

    private ServiceKeeper() {
    }

    /**
     * @return the token to give back to release
     */
    public static synchronized String acquire(String serviceClassName) {
        String token = UUID.randomUUID().toString();
        boolean first = !tokens.containsValue(serviceClassName);
        tokens.put(token, serviceClassName);
        if (first) {
            try {
                Context context = AppContext.get();
                context.startService(new Intent().setClassName(context.getPackageName(), serviceClassName));
            } catch (RuntimeException e) {
                // Starting is refused in the background on newer systems; binding still works.
                Logger.warn(TAG, "start " + serviceClassName + " failed", e);
            }
        }
        return token;
    }

    /** A null or unknown token does nothing. */
    public static synchronized void release(String token) {
        if (token == null) {
            return;
        }
        String serviceClassName = tokens.remove(token);
        if (serviceClassName != null && !tokens.containsValue(serviceClassName)) {
            Context context = AppContext.get();
            context.stopService(new Intent().setClassName(context.getPackageName(), serviceClassName));
        }
    }
}
