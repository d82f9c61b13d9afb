package app.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings file (app-wide, or per user when a name is given), read and written through
 * SharedPreferences.
 */
public class SettingsStore {
    private final SharedPreferences prefs;

    public SettingsStore(Context context) {
        this(context, null);
    }

    public SettingsStore(Context context, String name) {
        String file = name == null || name.length() == 0 ? "settings" : "settings_" + name;
        this.prefs = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /** The stored text, or null when none is stored. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Written at once; true when the settings file took the value.
     */
    public boolean setBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
