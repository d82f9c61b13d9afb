/*
 * Holds one shared instance of app values (a token, host, region, timestamp and id list) exposed
 * through getters, plus a set of listeners added through a static method.
 */
package app.share;

import java.util.List;
import java.util.Set;

public class AppInfoHolder {
    private static AppInfoHolder instance;
    private String token;
    private String host;
    private String region;
    private long timestamp;
    private List<Integer> ids;

    private Set<Listener> listeners;

    public interface Listener {
    }

    public static AppInfoHolder getInstance() {
        return instance;
    }

    /**
     * When no instance exists, the listener is dropped without any error.
     */
    public static void addListener(Listener listener) {
        if (instance == null) {
            return;
        }
        instance.listeners.add(listener);
    }

    public String getToken() {
        return token;
    }

    public String getHost() {
        return host;
    }

    public String getRegion() {
        return region;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<Integer> getIds() {
        return ids;
    }
}
