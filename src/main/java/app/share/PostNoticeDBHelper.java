/*
 * Keeps post notices in the "post_notice" table and returns them newest-first in pages keyed by
 * _id. Callers page by passing the smallest _id from the previous page as fetchId. setRead marks
 * every notice up to a timestamp as read in one statement. buildValues and readPostNotice map
 * NoticeEntry fields, including the embedded sender profile, to and from columns.
 */
package app.share;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PostNoticeDBHelper {
    
	private static final String idWhereClause = StringFormatter.format("%s = ?", "_id");
    private String tableName = "post_notice";
    private SQLiteOpenHelper openHelper;
    private int maxRows = 100;
    
    public PostNoticeDBHelper(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public List<NoticeEntry> getPostNotices(long fetchId, int count) {
        List<NoticeEntry> result = new ArrayList<NoticeEntry>();
        Cursor c = null;

        try {
        	// The comparison is a strict "<", so the row equal to fetchId, already returned, is
        	// left out of the next page.
        	String sq = StringFormatter.format("%s < ?", "_id");
            // The limit "0,count" skips no rows and returns at most count; with "_id DESC" this
            // gives the count largest ids below fetchId. Example: ids 1 to 10, fetchId 8, count 3
            // returns 7, 6, 5.
            c = openHelper.getReadableDatabase().query(tableName, null, sq,
            		new String[]{String.valueOf(fetchId)}, null, null, "_id DESC", "0"
                    + "," + count);
            if (c != null && c.moveToFirst()) {
                do {
                    result.add(readPostNotice(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.error("DB.PostNoticeDBHelper", "get error, " + e);
        } finally {
            StringUtils.closeQuietly(c);
        }

        return result;
    }

    public long insertPostNotice(NoticeEntry msg) {
        ContentValues cv = buildValues(msg);
        try {
            // Returns the new row id from insert; -1 is returned on an exception, the same value
            // insert returns when it fails without throwing.
            return openHelper.getWritableDatabase().insert(tableName, null, cv);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error("DB.PostNoticeDBHelper", "insert  error, " + e);
        }
        return -1;
    }

    public void setRead(long timeStamp) {
    	// Builds a literal statement that sets read_status to 1 on every row with timestamp at or
    	// below timeStamp. For example, timeStamp 500 marks rows stamped 300 and 500 but not 501.
    	String sql = StringFormatter.format("update %s set %s=1 where %s<=%d",
        		tableName, "read_status", "timestamp", timeStamp);
        try {
        	Logger.info("DB.PostNoticeDBHelper", "set Read rawSql = " + sql);
            openHelper.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
			Logger.error("DB.PostNoticeDBHelper", "set Read() error, " + e);
		}
    }

    private ContentValues buildValues(NoticeEntry msg) {
        ContentValues cv = new ContentValues();
        cv.put("_id", msg.itemId);
        cv.put("msg_id", msg.msgId);
        // Without userInfo the three user columns are left out of the values, so the insert does
        // not set them.
        if(msg.userInfo != null){
        	cv.put("user_id", msg.userInfo.getUuid());
        	cv.put("user_avatar", msg.userInfo.getPortrait());
        	cv.put("user_name", msg.userInfo.getDisplayName());
        }
        cv.put("timestamp", msg.timestamp);
        cv.put("read_status", msg.getReadStatus());
        cv.put("post_id", msg.postId);
        cv.put("operation_count", msg.operationCount);
        cv.put("thumnail_url", msg.thumbnailUrl);
        cv.put("post_notice_type", msg.getNoticeType());
        cv.put("movie_name", msg.noticeTypeName);
        return cv;
    }

    private NoticeEntry readPostNotice(Cursor c) {
    	NoticeEntry msg = new NoticeEntry();
    	// A user profile is attached to every notice read back, whether or not the row's user
    	// columns were filled on insert.
    	UserProfile user = new UserProfile();
    	user.uuid = c.getLong(c.getColumnIndex("user_id"));
    	user.setPortrait(c.getString(c.getColumnIndex("user_avatar")));
    	user.setNickname(c.getString(c.getColumnIndex("user_name")));
    	msg.userInfo = user;
    	msg.itemId = c.getLong(c.getColumnIndex("_id"));
    	msg.msgId = c.getLong(c.getColumnIndex("msg_id"));
    	msg.setReadStatus(c.getInt(c.getColumnIndex("read_status")));
    	msg.timestamp = c.getLong(c.getColumnIndex("timestamp"));
    	msg.postId = c.getLong(c.getColumnIndex("post_id"));
    	msg.operationCount = c.getLong(c.getColumnIndex("operation_count"));
    	msg.thumbnailUrl = c.getString(c.getColumnIndex("thumnail_url"));
    	msg.noticeType = c.getInt(c.getColumnIndex("post_notice_type"));
    	msg.noticeTypeName = c.getString(c.getColumnIndex("movie_name"));
        return msg;
    }
}
