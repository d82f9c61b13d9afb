/*
 * Stores cache entries in one SQLite table keyed by the entry's key. save writes or replaces a
 * row, find rebuilds a CacheEntry from it, and delete drops it. The methods share the instance
 * lock, so calls on one store run one at a time.
 */
package app.share;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite table of {@link CacheEntry} rows (cache.db), one row a key.
 */
public class CacheStore extends SQLiteOpenHelper {
    private static final String TABLE = "cache_entry";

    public CacheStore(Context context) {
        // The application context keeps the helper from holding an activity; the schema is version
        // 1.
        super(context.getApplicationContext(), "cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT, expires_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts or replaces the row of the entry's key; false when the write fails. */
    public synchronized boolean save(CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put("key", entry.key);
        values.put("value", entry.value);
        values.put("expires_at", entry.expiresAt);
        // Replace on conflict overwrites the row that has the same key; the insert returns -1 when
        // it fails.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** The entry stored under key, or null. */
    public synchronized CacheEntry find(String key) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"key", "value", "expires_at"},
                "key = ?", new String[]{key}, null, null, null);
        try {
            // The key is the primary key, so at most one row matches. expiresAt comes back as
            // stored, with no expiry check here.
            if (!cursor.moveToFirst()) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            entry.key = cursor.getString(0);
            entry.value = cursor.getString(1);
            entry.expiresAt = cursor.getLong(2);
            return entry;
        } finally {
            // Closing in finally releases the cursor on the null return too.
            cursor.close();
        }
    }

    public synchronized void delete(String key) {
        getWritableDatabase().delete(TABLE, "key = ?", new String[]{key});
    }
}
