/*
 * Keeps registered values in a concurrent map under fresh random UUID keys. register stores a
 * value and returns its key, and unregister drops that key. Registering a null value throws
 * NullPointerException.
 */
package app.share;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TokenStore {

    private static Map<String, String> tokens;

    static {
        tokens = new ConcurrentHashMap<String, String>();
    }

    public static String register(String value) {
        String key = UUID.randomUUID().toString();
        tokens.put(key, value);
        return key;
    }

    public static void unregister(String key) {
        tokens.remove(key);
    }

}
