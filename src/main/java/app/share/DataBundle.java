package app.share;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values a content entry is built from (id, name, file_path, file_size ...), the way the
 * factories and the share-zone reader fill them.
 */
public class DataBundle {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public DataBundle put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** The stored value, or {@code fallback} when the key is absent or holds null. */
    public Object get(String key, Object fallback) {
        Object value = values.get(key);
        return value != null ? value : fallback;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value != null ? value.toString() : null;
    }

    public long getLong(String key, long fallback) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public int getInt(String key, int fallback) {
        return (int) getLong(key, fallback);
    }

    public boolean getBoolean(String key, boolean fallback) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return fallback;
    }
}
