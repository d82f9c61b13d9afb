/*
 * On each construction, starts a background task that trims the ol_item_detail table, deleting its
 * oldest rows by _id once it holds more than 300. A failure is logged and otherwise ignored.
 */
package app.share;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 当线上item表超过300条时，删除最早的100条
 *
 */
class OnlineItemDetailTrimmer {

    private final Object cleanupLock = new Object();
    private final Object dataLock = new Object();
    private final Object extraLock = new Object();
    final SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    
    OnlineItemDetailTrimmer(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;

        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                trimOnlineItemDetails();
            }
        });
    }

    private void trimOnlineItemDetails() {
        synchronized (cleanupLock) {
            try {
                database = openHelper.getWritableDatabase();
                // Both conditions sit in one statement: the count subquery makes it a no-op at 300
                // rows or fewer, and otherwise the 100 smallest _id values go. Example: 301 rows
                // leave 201, and 300 rows leave 300.
                String delSql = "delete from ol_item_detail where "
                        + "(select count(_id) from ol_item_detail) > 300 "
                        + "and _id in (select _id from ol_item_detail order by _id asc limit 100)";
                database.execSQL(delSql);
            } catch(SQLiteException e) {
                Logger.log("SZChannelHelper", "check and delete online item detail failed!", e);
            }
        }
    }
}
