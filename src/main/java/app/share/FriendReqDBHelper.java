/*
 * Stores friend-request records in the "frd_req" SQLite table. Each RecordRef is mapped to the
 * columns _id, time, type and text through buildValues on the way in and readMessage on the way
 * out. All reads and writes go through the SQLiteOpenHelper passed to the constructor. Every
 * public method catches database errors and logs them, then returns an empty list, null or false
 * instead of throwing.
 */
package app.share;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendReqDBHelper {
    
	/**
	 * Selection "_id = ?" uses a placeholder, so ids are passed as whereArgs and never spliced
	 * into the SQL text.
	 */
	private static final String idWhereClause = StringFormatter.format("%s = ?", "_id");
    private String tableName = "frd_req";
    private SQLiteOpenHelper openHelper;
    public FriendReqDBHelper(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public List<RecordRef> getAllMessages() {
        List<RecordRef> result = new ArrayList<RecordRef>();
        Cursor c = null;

        try {
            // Ordered by "time desc", so the newest request comes first in the returned list.
            c = openHelper.getReadableDatabase().query(tableName, null, null, null, null, null, "time desc");
            // moveToFirst returns false on an empty table, leaving the list empty.
            if (c != null && c.moveToFirst()) {
                do {
                    result.add(readMessage(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.error("DB.FriendReqDBHelper", "getFrdReqMessages error, " + e);
        } finally {
            // Closes the cursor even when the query or row reading throws; c may still be null
            // here.
            StringUtils.closeQuietly(c);
        }

        return result;
    }

    public void insertMessage(RecordRef msg) {
        ContentValues cv = buildValues(msg);
        try {
            // The row id that insert returns is discarded and a failure is only logged, so callers
            // cannot tell whether the row was written.
            openHelper.getWritableDatabase().insert(tableName, null, cv);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error("DB.FriendReqDBHelper", "insert FriendReq error, " + e);
        }
    }
    
    /**
     * Removes the row whose _id equals param; a missing id deletes nothing and raises no error.
     */
    public void deleteMessage(long param) {
 	   String[] whereArgs = new String[]{String.valueOf(param)};
 	   Cursor c = null;
 	   try {
			openHelper.getReadableDatabase().delete(tableName, idWhereClause, whereArgs);
		} catch (Exception e) {
			Logger.error("DB.FriendReqDBHelper", "delete FriendReq error, " + e);
		} finally {
			StringUtils.closeQuietly(c);
		}
    }

    public RecordRef getMessage(long param) {
        Cursor c = null;
        try {
            String[] whereArgs = new String[]{String.valueOf(param)};
            // Only the first matching row is read; with no match or on an error the method returns
            // null.
            c = openHelper.getReadableDatabase().query(tableName, null, idWhereClause, whereArgs, null, null, null);
            if (c != null && c.moveToFirst()) {
                return readMessage(c);
            }
        } catch (Exception e) {
            Logger.error("DB.FriendReqDBHelper", "query FriendReq error, " + e);
        } finally {
            StringUtils.closeQuietly(c);
        }
        return null;
    }
    
    public boolean hasMessage(long param) {
        Cursor c = null;
        try {
            String[] whereArgs = new String[]{String.valueOf(param)};
            // Existence is decided by whether the cursor has a first row, so a query error is
            // reported as false, just like an absent id.
            c = openHelper.getReadableDatabase().query(tableName, null, idWhereClause, whereArgs, null, null, null);
            if (c != null && c.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            Logger.error("DB.FriendReqDBHelper", "query ChatMessage error, " + e);
        } finally {
        	StringUtils.closeQuietly(c);
        }
        return false;
    }

    private ContentValues buildValues(RecordRef msg) {
        ContentValues cv = new ContentValues();
        // These column names must match those read in readMessage so that a record round-trips
        // unchanged.
        cv.put("_id", msg.getRefId());
        cv.put("time", msg.getTimestamp());
        cv.put("type", msg.getKind());
        cv.put("text", msg.getLabel());
        return cv;
    }

    private RecordRef readMessage(Cursor c) {
    	RecordRef msg = new RecordRef();
    	// Each column is looked up by name, so the mapping does not depend on the table's column
    	// order.
    	long id = c.getLong(c.getColumnIndex("_id"));
    	long time = c.getLong(c.getColumnIndex("time"));
    	int kind = c.getInt(c.getColumnIndex("type"));
    	String text = c.getString(c.getColumnIndex("text"));
    	msg.setRefId(id);
    	msg.setTimestamp(time);
    	msg.setKind(kind);
    	msg.setLabel(text);
        return msg;
    }
}
