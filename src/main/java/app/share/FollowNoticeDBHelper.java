/*
 * Keeps follow notices in the SQLite table follow_notice, one row per UserInfoResponse, through an
 * SQLiteOpenHelper the caller supplies. insertNotice first reads the newest row with
 * getLatestNotice and drops a notice from the same user, then writes the converted row and stores
 * the new row id back into the notice. getNoticesBefore pages backwards through rows by descending
 * _id, and setReadUntil marks rows as read by timestamp. SQLite errors are logged and turned into
 * an empty or partial list, null or -1 rather than thrown.
 */
package app.share;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class FollowNoticeDBHelper {
    private static final String idWhere = StringFormatter.format("%s = ?", Fields.$ID);
    private String tableName = "follow_notice";
    private SQLiteOpenHelper dbHelper;
    private int maxRows = 100;

    public FollowNoticeDBHelper(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns up to count notices whose _id is strictly below maxItemId, newest first; the limit
     * "0,count" means offset 0. Example: ids 1 to 10, maxItemId 8 and count 3 give ids 7, 6 and 5,
     * and passing the smallest id of one page as maxItemId fetches the next older page. On an
     * error the rows read so far are returned, possibly none.
     */
    public List<UserInfoResponse> getNoticesBefore(long maxItemId, int count) {
        List<UserInfoResponse> res = new ArrayList<>();
        Cursor cur = null;
        try {
            String where = StringFormatter.format("%s < ?", Fields.$ID);
            String orderBy = Fields.$ID + " DESC";
            String limit = "0," + count;
            cur = dbHelper.getReadableDatabase().query(tableName, null, where, new String[]{String.valueOf(maxItemId)}, null, null, orderBy, limit);
            if (cur != null && cur.moveToFirst()) {
                do {
                    UserInfoResponse favorite = readNotice(cur);
                    res.add(favorite);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Logger.warn("DB.FollowNoticeDBHelper", "get error, " + e);
        } finally {
            StringUtils.closeQuietly(cur);
        }
        return res;
    }

    /**
     * Reads the row with the highest _id, or returns null when the table is empty or the query
     * fails; insertNotice depends on this for its same-user check.
     */
    public UserInfoResponse getLatestNotice() {
        Cursor cur = null;
        try {
            String orderBy = Fields.$ID + " DESC";
            String limit = "1";
            cur = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, orderBy, limit);
            if (cur != null && cur.moveToFirst()) {
                UserInfoResponse favorite = readNotice(cur);
                return favorite;
            }
        } catch (Exception e) {
            Logger.warn("DB.FollowNoticeDBHelper", "get error, " + e);
        } finally {
            StringUtils.closeQuietly(cur);
        }
        return null;
    }

    public long insertNotice(UserInfoResponse f) {
        // skip the notice when the latest stored one is from the same user
        UserInfoResponse oldNotice = getLatestNotice();
        if (oldNotice != null) {
            if (oldNotice.userInfo.getUuid() == f.userInfo.getUuid())
                return -1;
        }
        // The _id column is filled from f.itemId, so whatever id the notice already holds is
        // passed to the insert.
        ContentValues vals = toContentValues(f);
        try {
            Logger.warn("DB.FollowNoticeDBHelper", "insert  error, ");
            // insert returns the new row id or -1 on failure, and that value is written into
            // f.itemId and returned in one step.
            long cur = dbHelper.getWritableDatabase().insert(tableName, null, vals);
            return f.itemId = cur;
        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.warn("DB.FollowNoticeDBHelper", "insert  error, " + e);
            return -1;
        }
    }

    /**
     * Sets read_status to 1 on every row whose timestamp is less than or equal to the argument.
     * Example: 1000 updates rows stamped 500 and 1000 but not 1001. The value is formatted into
     * the SQL text with %d.
     */
    public void setReadUntil(long timestamp) {
        String rawSql = StringFormatter.format("update %s set %s=1 where %s<=%d", tableName,
                Fields.READ_STATUS,
                Fields.TIME_STAMP, timestamp);
        try {
            Logger.debug("DB.FollowNoticeDBHelper", "set Read rawSql = " + rawSql);
            dbHelper.getWritableDatabase().execSQL(rawSql);
        } catch (Exception e) {
            Logger.warn("DB.FollowNoticeDBHelper", "set Read() error, " + e);
        }
    }

    private ContentValues toContentValues(UserInfoResponse r) {
        ContentValues values = new ContentValues();
        values.put(Fields.$ID, r.itemId);
        values.put(Fields.MSG_ID, r.msgId);
        UserProfile user = r.userInfo;
        values.put(Fields.USER_ID, user.getUuid());
        values.put(Fields.USER_AVATAR, user.getPortrait());
        values.put(Fields.USER_NAME, user.getDisplayName());
        values.put(Fields.TIME_STAMP, r.timestamp);
        values.put(Fields.READ_STATUS, r.getReadStatus());
        return values;
    }

    /**
     * Builds a notice from the cursor's current row; the caller positions the cursor and closes
     * it. user_name is written from getDisplayName but restored through setNickname.
     */
    private UserInfoResponse readNotice(Cursor cur) {
        UserInfoResponse f = new UserInfoResponse();
        UserProfile user = new UserProfile();
        user.uuid = cur.getLong(cur.getColumnIndex(Fields.USER_ID));
        user.setPortrait(cur.getString(cur.getColumnIndex(Fields.USER_AVATAR)));
        user.setNickname(cur.getString(cur.getColumnIndex(Fields.USER_NAME)));
        f.userInfo = user;
        f.itemId = cur.getLong(cur.getColumnIndex(Fields.$ID));
        f.msgId = cur.getLong(cur.getColumnIndex(Fields.MSG_ID));
        f.setReadStatus(cur.getInt(cur.getColumnIndex(Fields.READ_STATUS)));
        f.timestamp = cur.getLong(cur.getColumnIndex(Fields.TIME_STAMP));
        return f;
    }

    /**
     * Column names of follow_notice, shared by the queries, the insert and both conversion
     * methods.
     */
    interface Fields {
        String $ID = "_id";
        String MSG_ID = "msg_id";
        String USER_ID = "user_id";
        String USER_AVATAR = "user_avatar";
        String USER_NAME = "user_name";
        String READ_STATUS = "read_status";
        String TIME_STAMP = "timestamp";
    }
}
