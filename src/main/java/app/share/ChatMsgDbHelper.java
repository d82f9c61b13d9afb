/*
 * Stores and reads chat messages in the single SQLite table "messages" through a supplied
 * SQLiteOpenHelper, asking it for a readable or writable database on each call. Writes go through
 * toContentValues, which flattens a ChatMessage into columns plus a Gson-built JSON "extra"
 * column. Reads go through cursorToMessage, which rebuilds the message and, by its type, hands the
 * attachment columns to cursorToMediaAttach or cursorToFileAttach. Every public method except
 * clearAll catches database exceptions (some only SQLiteException), logs them and returns an empty
 * or partial list, false, null or nothing, so callers never see those failures. Single rows are
 * matched by the pair of _id and session_type.
 */
package app.share;

import com.google.gson.Gson;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatMsgDbHelper {
    /**
     * Shared WHERE clause for exists, queryMessage, updateMessage and deleteUserMessages; both
     * bound values must match, so an _id stored under another session_type is not found, updated
     * or deleted.
     */
    private static final String idAndSessionTypeClause =
            StringFormatter.format("%s = ? and %s = ?", "_id", "session_type");

    /**
     * The helper is asked for a database on every call; only cursors are closed in this class,
     * never the database itself.
     */
    private SQLiteOpenHelper dbHelper;
    /**
     * Table used by every method that goes through this field; clearAll names the same table
     * literally.
     */
    private String tableName = "messages";

    public ChatMsgDbHelper(SQLiteOpenHelper helper) {
        dbHelper = helper;
    }

    /**
     * Reports true only when a first row is found; any exception is logged and reported as false,
     * so false means either "no such row" or "query failed".
     */
    public boolean exists(long msgId, int type) {
        Cursor cursor = null;
        boolean exists = false;
        StringBuilder builder = new StringBuilder();
        try {
            String[] args = {String.valueOf(msgId), String.valueOf(type)};
            // Passing null for the columns selects all of them; only the presence of a first row
            // is used.
            cursor = dbHelper.getReadableDatabase().query(tableName, null, idAndSessionTypeClause, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
            }
        } catch (Exception e) {
            builder.append("query ChatMessage error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            // Runs on both the normal and the exception path, so the cursor is released before the
            // result is returned.
            StringUtils.closeQuietly(cursor);
        }
        return exists;
    }

    /**
     * Returns every stored message, newest send_time first. If an exception happens partway
     * through the rows, the messages already read are still returned rather than an empty list.
     */
    public List<ChatMessage> getAll() {
        List<ChatMessage> messages = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        try {
            cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, "send_time desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // getString on the _id column yields its text form; TextUtils.isEmpty treats
                    // null as empty, so rows with a NULL or empty _id are dropped.
                    String msgId = cursor.getString(cursor.getColumnIndex("_id"));
                    if (!TextUtils.isEmpty(msgId)) {
                        messages.add(cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder.append("getAll() error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Flips read_status from 0 to 1 for every message of the session, whatever its session_type.
     * Rows with any non-zero read_status are left as they are, so repeating the call changes
     * nothing.
     */
    public void markSessionRead(long sessionId) {
        String sql = StringFormatter.format("update %s set %s=1 where %s=%d and %s=0",
                tableName,
                "read_status",
                "session_id", sessionId,
                "read_status");
        try {
            Logger.debug("DB.ChatMsgDBHelper", "setSessionMsgsRead rawSql = " + sql);
            // sessionId is a long formatted into the SQL text, so the statement contains only its
            // digits.
            dbHelper.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            Logger.warn("DB.ChatMsgDBHelper", "setSessionMsgsRead() error, " + e);
        }
    }

    /**
     * Marks the unread messages of the session, up to messageId (inclusive), as read.
     */
    public void markMessagesRead(long sessionId, long messageId) {
        ContentValues values = new ContentValues();
        values.put("read_status", 1);
        try {
            // The read_status=0 condition makes a repeated call update no rows. The row count that
            // update returns is not used.
            dbHelper.getWritableDatabase().update(tableName, values, "session_id=? and _id<=? and read_status=0",
                    new String[]{String.valueOf(sessionId), String.valueOf(messageId)});
        } catch (SQLiteException e) {
            Logger.warn("DB.ChatMsgDBHelper", "markMessagesRead() error, " + e);
        }
    }

    /**
     * Rewrites send_time for every row with this _id, whatever its session_type, unlike the
     * _id-and-session_type clause used by the other single-row methods. Example: msgId 42 and
     * sendTime 1000 give "update messages set send_time=1000 where _id=42".
     */
    public void updateSendTime(long msgId, long sendTime) {
        String sql = StringFormatter.format("update %s set %s=%s where %s=%s",
                tableName,
                "send_time", sendTime,
                "_id", msgId);
        try {
            Logger.debug("DB.ChatMsgDBHelper", "setMessageSendTime rawSql = " + sql);
            dbHelper.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            Logger.warn("DB.ChatMsgDBHelper", "setMessageSendTime() error, " + e);
        }
    }

    /**
     * Same flip as markSessionRead, from 0 to 1, applied to every session at once.
     */
    public void markAllRead() {
        String sql = StringFormatter.format("update %s set %s=1 where %s=0",
                tableName,
                "read_status",
                "read_status");
        try {
            Logger.debug("DB.ChatMsgDBHelper", "setAllMsgsRead rawSql = " + sql);
            dbHelper.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            Logger.warn("DB.ChatMsgDBHelper", "setAllMsgsRead() error, " + e);
        }
    }

    /**
     * Moves a session from oldId to newId. Rows with send_type 0 get receiver_id rewritten and
     * rows with send_type 1 get sender_id rewritten, and both get session_id set to newId.
     * Example: oldId 7 and newId 9 turn a send_type 0 row with session_id 7 into receiver_id 9 and
     * session_id 9.
     */
    public void replaceSessionUser(long oldId, long newId) {
        String sql1 = StringFormatter.format("update %s set %s=%s,%s=%s where %s=%s and %s=%s",
                tableName,
                "receiver_id", String.valueOf(newId),
                "session_id", String.valueOf(newId),
                "session_id", String.valueOf(oldId),
                "send_type", 0);
        // This statement still filters on session_id=oldId. That works because the first statement
        // only touched send_type 0 rows, so send_type 1 rows still carry oldId when this one runs.
        String sql2 = StringFormatter.format("update %s set %s=%s,%s=%s where %s=%s and %s=%s",
                tableName,
                "sender_id", String.valueOf(newId),
                "session_id", String.valueOf(newId),
                "session_id", String.valueOf(oldId),
                "send_type", 1);
        // The two statements run as separate execSQL calls with no transaction. If the second
        // fails, the first stays applied and the failure is only logged.
        try {
            Logger.debug("DB.ChatMsgDBHelper", "setMessageSendTime rawSql = " + sql1);
            dbHelper.getWritableDatabase().execSQL(sql1);
            Logger.debug("DB.ChatMsgDBHelper", "setMessageSendTime rawSql = " + sql2);
            dbHelper.getWritableDatabase().execSQL(sql2);
        } catch (Exception e) {
            Logger.warn("DB.ChatMsgDBHelper", "setMessageSendTime() error, " + e);
        }
    }

    /**
     * Rewrites the local side of every message in all sessions: sender_id on send_type 0 rows and
     * receiver_id on send_type 1 rows become newId. session_id is not touched. The column roles
     * per send_type are the mirror of those in replaceSessionUser.
     */
    public void replaceUser(long newId) {
        String sql1 = StringFormatter.format("update %s set %s=%s where %s=%s",
                tableName,
                "sender_id", String.valueOf(newId),
                "send_type", 0);
        String sql2 = StringFormatter.format("update %s set %s=%s where %s=%s",
                tableName,
                "receiver_id", String.valueOf(newId),
                "send_type", 1);
        try {
            Logger.debug("DB.ChatMsgDBHelper", "setMessageSendTime rawSql = " + sql1);
            dbHelper.getWritableDatabase().execSQL(sql1);
            Logger.debug("DB.ChatMsgDBHelper", "setMessageSendTime rawSql = " + sql2);
            dbHelper.getWritableDatabase().execSQL(sql2);
        } catch (Exception e) {
            Logger.warn("DB.ChatMsgDBHelper", "setMessageSendTime() error, " + e);
        }
    }

    /**
     * Every message of one session, newest first, with no paging; the cursor walk is the same as
     * in getAll.
     */
    public List<ChatMessage> getSessionMessages(long sessionId) {
        List<ChatMessage> messages = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        try {
            String selection = StringFormatter.format("%s = ?", "session_id");
            cursor = dbHelper.getReadableDatabase().query(tableName, null, selection, new String[]{String.valueOf(sessionId)}, null, null, "send_time desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String msgId = cursor.getString(cursor.getColumnIndex("_id"));
                    if (!TextUtils.isEmpty(msgId)) {
                        messages.add(cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder.append("getSessionMessages() error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Fetches one page of the session ordered newest first, then reverses it by inserting each row
     * at index 0, so the returned list runs oldest to newest within the page. Example: 50 messages
     * with offset 0 and limit 20 give the 20 newest in ascending send_time; offset 20 gives the
     * next 20 older ones.
     */
    public List<ChatMessage> getRecentSessionMessages(long sessionId, int offset, int limit) {
        List<ChatMessage> messages = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        try {
            String selection = StringFormatter.format("%s = ?", "session_id");
            cursor = dbHelper.getReadableDatabase().query(tableName, null, selection,
                    new String[]{String.valueOf(sessionId)}, null, null, "send_time desc", offset + "," + limit);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String msgId = cursor.getString(cursor.getColumnIndex("_id"));
                    if (!TextUtils.isEmpty(msgId)) {
                        messages.add(0, cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder.append("getSessionMessages() error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Returns up to limit messages of the session whose send_time is at or below the msgId
     * argument, so this value is compared with send_time, not with _id. The query yields the
     * closest rows first, and add(0) reverses them into ascending send_time. The LinkedList keeps
     * each insert at the head cheap.
     */
    public List<ChatMessage> getPreviousMessages(long sessionId, long msgId, int limit) {
        List<ChatMessage> messages = new LinkedList<>();
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        try {
            // The "<=" bound includes a message whose send_time equals the given value.
            String selection = StringFormatter.format("%s = ? and %s <= ?", "session_id", "send_time");
            cursor = dbHelper.getReadableDatabase().query(tableName, null, selection,
                    new String[]{String.valueOf(sessionId), String.valueOf(msgId)}, null, null,
                    "send_time desc", "0," + limit);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String postId = cursor.getString(cursor.getColumnIndex("_id"));
                    if (!TextUtils.isEmpty(postId)) {
                        messages.add(0, cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder.append("getSessionPreviousMsgs() error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Mirror of getPreviousMessages: up to limit rows of the session with send_time at or above
     * the given value, read in ascending order and appended, so the result is ascending too.
     * Because both bounds are inclusive, a message exactly at the boundary value appears in both
     * methods' results.
     */
    public List<ChatMessage> getMoreMessages(long sessionId, long msgId, int limit) {
        List<ChatMessage> messages = new LinkedList<>();
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        try {
            String selection = StringFormatter.format("%s = ? and %s >= ?", "session_id", "send_time");
            cursor = dbHelper.getReadableDatabase().query(tableName, null, selection,
                    new String[]{String.valueOf(sessionId), String.valueOf(msgId)},
                    null, null, "send_time asc", "0," + limit);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String postId = cursor.getString(cursor.getColumnIndex("_id"));
                    if (!TextUtils.isEmpty(postId)) {
                        messages.add(cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder.append("getSessionMoreMsgs() error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Rows of the session whose type column equals 2, oldest first.
     */
    public List<ChatMessage> getPreviewMessages(long sessionId) {
        List<ChatMessage> messages = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        try {
            String selection = StringFormatter.format("%s = ? and %s=?", "session_id", "type");
            cursor = dbHelper.getReadableDatabase().query(tableName, null, selection,
                    new String[]{String.valueOf(sessionId), String.valueOf(2)},
                    null, null, "send_time asc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String msgId = cursor.getString(cursor.getColumnIndex("_id"));
                    if (!TextUtils.isEmpty(msgId)) {
                        messages.add(cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder.append("getPreviewMessages() error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Selects rows, across all sessions, whose type is 5, 2, 4, 3 or 6, newest first. It excludes
     * only rows where attach_state is 5 and attach_reason is 3 together; a row with state 5 and
     * any other reason is still returned.
     */
    public List<ChatMessage> getUnFinishedTransMessages() {
        List<ChatMessage> messages = new LinkedList<>();
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        try {
            String selection = StringFormatter.format("(%s=? or %s=? or %s=? or %s=? or %s=?) and not (%s=? and %s=?)",
                    "type", "type", "type", "type", "type",
                    "attach_state", "attach_reason");
            // Arguments bind by position: the first five fill the type alternatives and the last
            // two fill attach_state and attach_reason. Reordering either the placeholders or this
            // array changes the filter.
            cursor = dbHelper.getReadableDatabase().query(tableName, null, selection,
                    new String[]{String.valueOf(5),
                            String.valueOf(2),
                            String.valueOf(4),
                            String.valueOf(3),
                            String.valueOf(6),
                            String.valueOf(5),
                            String.valueOf(3)
                    },
                    null, null, "send_time desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String msgId = cursor.getString(cursor.getColumnIndex("_id"));
                    if (!TextUtils.isEmpty(msgId)) {
                        messages.add(cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder.append("getUnFinishedTransMessages() error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Uses the same five types as getUnFinishedTransMessages but keeps only the rows it excludes,
     * those with attach_state 5 and attach_reason 3. It further drops rows whose send_type is 0 or
     * 3.
     */
    public List<ChatMessage> getFinishedDownloadMessages() {
        List<ChatMessage> messages = new LinkedList<>();
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        try {
            String selection = StringFormatter.format("(%s=? or %s=? or %s=? or %s=? or %s=?) and (%s=? and %s=? and %s!=? and %s!=?)",
                    "type", "type", "type", "type", "type",
                    "attach_state", "attach_reason",
                    "send_type", "send_type");
            // The last four arguments line up with attach_state, attach_reason and the two
            // send_type inequalities, in that order.
            cursor = dbHelper.getReadableDatabase().query(tableName, null, selection,
                    new String[]{String.valueOf(5),
                            String.valueOf(2),
                            String.valueOf(4),
                            String.valueOf(3),
                            String.valueOf(6),
                            String.valueOf(5),
                            String.valueOf(3),
                            String.valueOf(0),
                            String.valueOf(3)
                    },
                    null, null, "send_time desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String msgId = cursor.getString(cursor.getColumnIndex("_id"));
                    if (!TextUtils.isEmpty(msgId)) {
                        messages.add(cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder.append("getFinishedDownloadMessages() error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Writes the transfer state, reason and transferred byte count for every row with the
     * message's id, whatever its session_type. A null transfer status makes this method throw
     * before the try block, and that exception is not caught.
     */
    public void updateTransState(ChatMessage message) {
        AttachState tranStatus = message.getTranStatus();
        int state = tranStatus.state;
        int reason = tranStatus.reason;
        long cur = tranStatus.transferred;

        // The transferred count is a long and fills a %d slot, so large byte counts are written in
        // full.
        String sql = StringFormatter.format("update %s set %s=%d,%s=%d,%s=%d where %s=%d",
                tableName,
                "attach_state", state,
                "attach_reason", reason,
                "attach_cur", cur,
                "_id", message.getMessageId());
        try {
            Logger.debug("DB.ChatMsgDBHelper", "updateTransState rawSql = " + sql);
            dbHelper.getWritableDatabase().execSQL(sql);
        } catch (SQLiteException e) {
            Logger.warn("DB.ChatMsgDBHelper", "update ChatMessage error, " + e);
        }
    }

    /**
     * Marks the given user's outgoing messages whose status is neither SUCCEED nor FAILED as
     * FAILED. Statuses are stored as MsgStatus ordinals, so reordering that enum changes the
     * meaning of rows already stored. The extra "not status=FAILED" test only skips rows that
     * already hold that value.
     */
    public void resetSendStatus(long myId) {
        int status = ChatMessage.MsgStatus.SUCCEED.ordinal();
        int status1 = ChatMessage.MsgStatus.FAILED.ordinal();
        String sql = StringFormatter.format("update %s set %s=%d where %s=%d and not %s=%d and not %s=%d",
                tableName,
                "status", status1,
                "sender_id", myId,
                "status", status,
                "status", status1);
        try {
            Logger.debug("DB.ChatMsgDBHelper", "resetSendStatus rawSql = " + sql);
            dbHelper.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            Logger.error("DB.ChatMsgDBHelper", "resetSendStatus() error, " + e);
        }
    }

    /**
     * Marks every message addressed to myId whose status is not SUCCEED as FAILED. Unlike
     * resetSendStatus there is no FAILED exclusion, so rows already failed are rewritten to the
     * same value.
     */
    public void resetRecvStatus(long myId) {
        int status = ChatMessage.MsgStatus.SUCCEED.ordinal();
        int status1 = ChatMessage.MsgStatus.FAILED.ordinal();
        String sql = StringFormatter.format("update %s set %s=%d where %s=%d and not %s=%d",
                tableName,
                "status", status1,
                "receiver_id", myId,
                "status", status);
        try {
            Logger.debug("DB.ChatMsgDBHelper", "resetRecvStatus rawSql = " + sql);
            dbHelper.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            Logger.error("DB.ChatMsgDBHelper", "resetRecvStatus() error, " + e);
        }
    }

    /**
     * Sets attach_state to 5 on rows of type 2 to 6 whose attach_state is neither 5 nor 0.
     * Example: a type 3 row in state 2 becomes state 5, while a row in state 0 keeps 0. The first
     * "attach_state",5 pair is the SET target and the second feeds the first "not" test.
     */
    public void resetTransStatus() {
        String sql = StringFormatter.format("update %s set %s=%d where not %s=%d and not %s=%d and (%s=%d or %s=%d or %s=%d or %s=%d or %s=%d)",
                tableName,
                "attach_state", 5,
                "attach_state", 5,
                "attach_state", 0,
                "type", 2,
                "type", 3,
                "type", 4,
                "type", 5,
                "type", 6);
        try {
            Logger.debug("DB.ChatMsgDBHelper", "resetTransStatus rawSql = " + sql);
            dbHelper.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            Logger.error("DB.ChatMsgDBHelper", "resetTransStatus() error, " + e);
        }
    }

    /**
     * Deletes every row of the session, whatever its session_type. The returned list is created
     * empty and stays empty in every case.
     */
    public List<ChatMessage> deleteSessionMessages(long sessionId) {
        StringBuilder builder;
        List<ChatMessage> messages = new ArrayList<>();
        try {
            String selection = StringFormatter.format("%s = ?", "session_id");
            dbHelper.getWritableDatabase().delete(tableName, selection, new String[]{String.valueOf(sessionId)});
        } catch (Exception e) {
            builder = new StringBuilder();
            builder.append("deleteSessionMessages() error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        }
        return messages;
    }

    /**
     * Substring match on attach_name within one session, limited to types 6, 5, 2, 4 and 3, with
     * no ORDER BY. Wrapping in % means "rep" matches "report.pdf". Any % or _ inside the keyword
     * still acts as a LIKE wildcard, and a null keyword becomes the pattern "%null%".
     */
    public List<ChatMessage> searchDocumentsByKeyword(long sessionId, String keyword) {
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        Log.d("DB.ChatMsgDBHelper", "searchDocumentsByKeyword:    keyword  =  " + keyword);
        List<ChatMessage> messages = new ArrayList<>();
        String newKeyword = "%" + keyword + "%";
        String sql = StringFormatter.format("select * from %s where %s=? and %s like ? and (%s=? or %s=? or %s=? or %s=? or %s=?)",
                tableName,
                "session_id", "attach_name",
                "type", "type", "type", "type", "type");
        Logger.debug("DB.ChatMsgDBHelper", "rawSql = " + sql);
        try {
            // Bound arguments fill the placeholders in order: session_id, the LIKE pattern, then
            // the five type values.
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{
                    String.valueOf(sessionId),
                    newKeyword,
                    String.valueOf(6),
                    String.valueOf(5),
                    String.valueOf(2),
                    String.valueOf(4),
                    String.valueOf(3)
            });
            if (cursor.moveToFirst()) {
                do {
                    // Prefixing with "" turns a null _id into the text "null", so such a row
                    // passes the isEmpty test below; only an empty-string _id is skipped.
                    String postId = "" + cursor.getString(cursor.getColumnIndex("_id"));
                    builder = new StringBuilder();
                    builder.append("messageId = ").append(postId).append("  ").append(TextUtils.isEmpty(postId))
                            .append("   sessionID = ").append(sessionId);
                    Logger.debug("DB.ChatMsgDBHelper", builder.toString());
                    if (!TextUtils.isEmpty(postId)) {
                        messages.add(cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder = new StringBuilder();
            builder.append("search error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Every attachment row of the session with type 6, 5, 2, 4 or 3. It uses the same filter as
     * searchDocumentsByKeyword without the name match, and likewise has no ORDER BY.
     */
    public List<ChatMessage> getSessionDocuments(long sessionId) {
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        List<ChatMessage> messages = new ArrayList<>();
        String sql = StringFormatter.format("select * from %s where %s=? and (%s=? or %s=? or %s=? or %s=? or %s=?)",
                tableName,
                "session_id",
                "type", "type", "type", "type", "type");
        Logger.debug("DB.ChatMsgDBHelper", "rawSql = " + sql);
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{
                    String.valueOf(sessionId),
                    String.valueOf(6),
                    String.valueOf(5),
                    String.valueOf(2),
                    String.valueOf(4),
                    String.valueOf(3)
            });
            if (cursor.moveToFirst()) {
                do {
                    String postId = "" + cursor.getString(cursor.getColumnIndex("_id"));
                    builder = new StringBuilder();
                    builder.append("messageId = ").append(postId).append("  ").append(TextUtils.isEmpty(postId))
                            .append("   sessionID = ").append(sessionId);
                    Logger.debug("DB.ChatMsgDBHelper", builder.toString());
                    if (!TextUtils.isEmpty(postId)) {
                        messages.add(cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder = new StringBuilder();
            builder.append("search error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Matches the keyword against content or attach_name within one session. The parameters come
     * in the reverse order of searchDocumentsByKeyword, keyword first. The parentheses keep the
     * session filter applied to both LIKE alternatives.
     */
    public List<ChatMessage> searchSessionByKeyword(String keyword, long sessionId) {
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        List<ChatMessage> messages = new ArrayList<>();
        String key = "%" + keyword + "%";
        String sql = StringFormatter.format("select * from %s where %s=? and (%s like ? or %s like ?)",
                tableName,
                "session_id",
                "content",
                "attach_name");
        builder = new StringBuilder();
        builder.append("key = ").append(keyword).append("; ").append("rawSql = ").append(sql);
        Logger.debug("DB.ChatMsgDBHelper", builder.toString());
        try {
            // The same wrapped key is bound twice, once per LIKE.
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(sessionId), key, key});
            if (cursor.moveToFirst()) {
                do {
                    String postId = "" + cursor.getString(cursor.getColumnIndex("_id"));
                    builder = new StringBuilder();
                    builder.append("messageId = ").append(postId).append("  ").append(TextUtils.isEmpty(postId));
                    Logger.debug("DB.ChatMsgDBHelper", builder.toString());
                    if (!TextUtils.isEmpty(postId)) {
                        messages.add(cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder = new StringBuilder();
            builder.append("search error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Searches content and attach_name across all sessions, with no ORDER BY. The log line shows
     * the %-wrapped key rather than the raw keyword.
     */
    public List<ChatMessage> searchAllByKeyword(String keyword) {
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        List<ChatMessage> messages = new ArrayList<>();
        String key = "%" + keyword + "%";
        String sql = StringFormatter.format("select * from %s where %s like ? or %s like ?",
                tableName,
                "content", "attach_name");
        builder = new StringBuilder();
        builder.append("key = ").append(key).append("; ").append("rawSql = ").append(sql);
        Logger.debug("DB.ChatMsgDBHelper", builder.toString());
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{key, key});
            if (cursor.moveToFirst()) {
                do {
                    String postId = "" + cursor.getString(cursor.getColumnIndex("_id"));
                    builder = new StringBuilder();
                    builder.append("messageId = ").append(postId);
                    Logger.debug("DB.ChatMsgDBHelper", builder.toString());
                    if (!TextUtils.isEmpty(postId)) {
                        messages.add(cursorToMessage(cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            builder = new StringBuilder();
            builder.append("search error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * SQLiteDatabase.insert reports failure by returning -1 instead of throwing. So false covers
     * both that case and a logged SQLiteException, and true means a row id was assigned.
     */
    public boolean insertMessage(ChatMessage message) {
        ContentValues values = toContentValues(message);
        try {
            long rowId = dbHelper.getWritableDatabase().insert(tableName, null, values);
            return rowId != -1;
        } catch (SQLiteException e) {
            Logger.warn("DB.ChatMsgDBHelper", "insert ChatMessage error, " + e);
        }
        return false;
    }

    /**
     * Despite its parameter names, this deletes through the shared _id-and-session_type clause, so
     * it removes at most the rows matching that pair. It is the only synchronized method, so it
     * serialises only with other calls to itself.
     */
    public synchronized void deleteUserMessages(long id, int type) {
        try {
            dbHelper.getWritableDatabase().delete(tableName, idAndSessionTypeClause, new String[]{
                    String.valueOf(id),
                    String.valueOf(type)
            });
        } catch (SQLiteException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("removeUser error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        }
    }

    /**
     * Overwrites the row matching the message's id and session type with toContentValues. Columns
     * that toContentValues leaves out keep their old values, because update writes only the keys
     * present. This covers content when the text is empty, attach_* for types without attachments,
     * and extra when the map is empty.
     */
    public void updateMessage(ChatMessage message) {
        String[] args = {
                String.valueOf(message.getMessageId()),
                String.valueOf(message.getSessionType())
        };
        ContentValues values = toContentValues(message);
        try {
            dbHelper.getWritableDatabase().update(tableName, values, idAndSessionTypeClause, args);
        } catch (SQLiteException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("update ChatMessage error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        }
    }

    /**
     * Returns the first row matching the id and session type, or null when there is none or the
     * query fails. The finally block still closes the cursor after the early return has built its
     * message.
     */
    public ChatMessage queryMessage(long messageId, int sessionType) {
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        try {
            String[] args = {String.valueOf(messageId), String.valueOf(sessionType)};
            cursor = dbHelper.getReadableDatabase().query(tableName, null, idAndSessionTypeClause, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToMessage(cursor);
            }
        } catch (Exception e) {
            builder.append("query ChatMessage error, ").append(e);
            Logger.warn("DB.ChatMsgDBHelper", builder.toString());
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * A null WHERE clause deletes every row and returns the number removed. No exception is caught
     * here, so failures reach the caller.
     */
    public void clearAll() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        int count = database.delete("messages", null, null);
        Logger.debug("clearAll Messages", "delete = " + count);
    }

    /**
     * Flattens a message into column values. The base columns are always set; content is set only
     * for non-empty text except in the default branch. Values that have no column go into a JSON
     * map in "extra". Example: a type 2 message with postId 0 and a 640x480 image gets extra
     * {"width":640,"height":480}.
     */
    private ContentValues toContentValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("_id", message.getMessageId());
        values.put("sender_id", message.getSenderId());
        values.put("receiver_id", message.getReceiverId());
        values.put("session_id", message.getSessionId());
        values.put("send_type", message.getSendType());
        values.put("send_time", message.getSendTime());
        values.put("type", message.getRawType());
        values.put("status", message.getStatus().ordinal());
        values.put("session_type", message.getSessionType());
        values.put("read_status", message.getReadStatus());
        if (!TextUtils.isEmpty(message.getText())) {
            values.put("content", message.getText());
        }

        Map<String, Object> extra = new LinkedHashMap<>();
        // A postId of 0 is treated as absent and not stored; cursorToMessage then leaves the
        // message's postId unset.
        if (message.getPostId() != 0)  extra.put("postId", message.getPostId());
        // The branch is picked by getType(), while the type column above stores getRawType().
        switch (message.getType()) {
            case 1:
                break;
            case 2:
            case 4:
                // image-like attachments also keep their size in the extra field
                extra.put("width", (long) message.getFileInfo().getWidth());
                extra.put("height", (long) message.getFileInfo().getHeight());
                // fall through
            case 3:
            case 5: {
                AttachState transStatus = message.getTranStatus();

                // Media attachments always store 0 here; cursorToMediaAttach never reads this
                // column back.
                values.put("attach_count", 0);
                values.put("attach_total", message.getSize());
                values.put("attach_cur", transStatus.transferred);
                values.put("attach_state", transStatus.state);
                values.put("attach_reason", transStatus.reason);
                values.put("attach_name", message.getFileInfo().getTitle());

                // Prefers the remote URL and falls back to the local path. On read, this one
                // column becomes the first argument to FileInfoFactory.createItem.
                if (!TextUtils.isEmpty(message.getFileInfo().getRemoteUrl())) {
                    values.put("attach_thumb", message.getFileInfo().getRemoteUrl());
                } else {
                    String filePath = message.getFileInfo().getPath();
                    values.put("attach_thumb", filePath);
                }
                break;
            }
            case 6: {
                AttachState transStatus = message.getTranStatus();

                // The folder's MediaType is stored as its ordinal and decoded with
                // MediaType.values() in cursorToFileAttach, so reordering that enum changes how
                // stored rows are read.
                values.put("attach_id", message.getFolderInfo().getCollectionId());
                values.put("attach_count", message.getFolderInfo().getLoadedCount());
                values.put("attach_type", message.getFolderInfo().getType().ordinal());
                values.put("attach_total", message.getSize());
                values.put("attach_cur", transStatus.transferred);
                values.put("attach_state", transStatus.state);
                values.put("attach_reason", transStatus.reason);
                values.put("attach_name", message.getFolderInfo().getName());
                values.put("attach_thumb", message.getFolderInfo().getThumbUrl());
                break;
            }
            case 10:
            case 11:
                break;
            case 999:
                // These two values have no columns of their own and travel only inside the JSON
                // extra; cursorToMessage reads them back by the same keys.
                extra.put("trans_session_id", message.getRemark());
                extra.put("device_id", message.getExtraInfo());
                break;
            default:
                // Writes content unconditionally, so for these types an empty or null text is
                // stored too, replacing the earlier non-empty guard.
                values.put("content", message.getText());
                break;
        }
        // extra is written only when the map has entries, so an update of a message with nothing
        // to add keeps the row's previous extra.
        if (!extra.isEmpty()) {
            // Gson writes the Long values as JSON numbers. Reading them back into a plain HashMap
            // yields Double, which is why the readers round them.
            values.put("extra", new Gson().toJson(extra));
        }
        StringBuilder builder = new StringBuilder();
        builder.append("toContentValues msg: ").append(message.toString());
        Logger.debug("DB.ChatMsgDBHelper", builder.toString());
        return values;
    }

    /**
     * Reads the cursor's current row without moving it. MsgStatus.values() is indexed by the
     * stored ordinal, so an out-of-range value throws. The callers' catch then ends their loop and
     * returns the messages gathered so far.
     */
    private ChatMessage cursorToMessage(Cursor cursor) {
        long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
        long senderId = cursor.getLong(cursor.getColumnIndex("sender_id"));
        long receiverId = cursor.getLong(cursor.getColumnIndex("receiver_id"));
        long sessionId = cursor.getLong(cursor.getColumnIndex("session_id"));
        int sendType = cursor.getInt(cursor.getColumnIndex("send_type"));
        long sendTime = cursor.getLong(cursor.getColumnIndex("send_time"));
        int messageType = cursor.getInt(cursor.getColumnIndex("type"));
        int statusOrd = cursor.getInt(cursor.getColumnIndex("status"));
        ChatMessage.MsgStatus status = ChatMessage.MsgStatus.values()[statusOrd];
        int sessionType = cursor.getInt(cursor.getColumnIndex("session_type"));
        int readStatus = cursor.getInt(cursor.getColumnIndex("read_status"));
        // content is null when toContentValues did not write it.
        String content = cursor.getString(cursor.getColumnIndex("content"));

        ChatMessage message = new ChatMessage();
        message.setMessageId(messageId).setSenderId(senderId)
                .setReceiverId(receiverId).setSessionId(sessionId)
                .setSendType(sendType).setSendTime(sendTime)
                .setType(messageType)
                .setStatus(status)
                .setSessionType(sessionType)
                .setReadStatus(readStatus)
                .setRawText(content);

        Map<String, Object> extra = null;
        String extraContent = cursor.getString(cursor.getColumnIndex("extra"));
        if (!TextUtils.isEmpty(extraContent)) {
            Gson jsonUtil = new Gson();
            // Parsing into a raw HashMap makes every JSON number a Double. For example, a stored
            // postId 12345 comes back as 12345.0, and Math.round restores 12345.
            extra = jsonUtil.fromJson(extraContent, HashMap.class);
            Object postId = extra.get("postId");
            if (postId != null)  message.setPostId(Math.round((Double) postId));
        }

        switch (message.getType()) {
            case 1:
                break;
            case 2:
            case 3:
            case 4:
            case 5: {
                FileEntry fileInfo = cursorToMediaAttach(cursor, message.getType(), extra);
                message.setFileInfo(fileInfo);
                // a transfer that has started counts as read
                if (message.getTranStatus().isStarted()) {
                    // The value 2 is set only on the in-memory message. It reaches the table only
                    // if the message is later saved through updateMessage or insertMessage, and
                    // markSessionRead and markAllRead leave such rows unchanged since they only
                    // flip 0.
                    message.setReadStatus(2);
                }
                break;
            }
            case 6: {
                FolderInfo folderInfo = cursorToFileAttach(cursor);
                message.setFolderInfo(folderInfo);
                if (message.getTranStatus().isStarted()) {
                    message.setReadStatus(2);
                }
                break;
            }
            case 10:
            case 11:
                break;
            case 999:
                // extra stays null when the column is empty, and in that case remark and extra
                // info are left unset.
                if (extra != null) {
                    message.setRemark((String) extra.get("trans_session_id"));
                    message.setExtraInfo((String) extra.get("device_id"));
                }
                break;
            default:
                message.setRawText(content);
                break;
        }
        return message;
    }

    /**
     * Rebuilds a media attachment from the attach_* columns. Width and height come from the JSON
     * extra only for types 2 and 4, and only when both keys are present. Example: width 640.0 and
     * height 480.0 round to 640 and 480.
     */
    private FileEntry cursorToMediaAttach(Cursor cursor, int type, Map<String, Object> extra) {
        String title = cursor.getString(cursor.getColumnIndex("attach_name"));
        String thumb = cursor.getString(cursor.getColumnIndex("attach_thumb"));
        int taskState = cursor.getInt(cursor.getColumnIndex("attach_state"));
        int taskReason = cursor.getInt(cursor.getColumnIndex("attach_reason"));
        long taskTotal = cursor.getLong(cursor.getColumnIndex("attach_total"));
        long taskCur = cursor.getLong(cursor.getColumnIndex("attach_cur"));

        // The two zero arguments and the 0 passed to AttachState below are fixed, so nothing
        // beyond the stored columns and the extra map feeds these objects.
        MediaItem2 item = FileInfoFactory.createItem(thumb, title, taskTotal, 0, 0, type);
        AttachState taskStatus = new AttachState(taskState, taskReason, 0, taskTotal, taskCur);
        FileEntry mediaAttach = new FileEntry()
                .setTransferTask(item)
                .setTitle(thumb)
                .setTransStatus(taskStatus);
        if (!(extra == null)) {
            if ((type == 2) || type == 4) {
                Object width = extra.get("width");
                Object height = extra.get("height");
                if (width != null && height != null) {
                    mediaAttach.setWidth(
                            (int) Math.round((Double) width)).
                            setHeight((int) Math.round((Double) height));
                }
            }
        }
        return mediaAttach;
    }

    /**
     * Rebuilds a folder attachment from the columns written in the case 6 branch of
     * toContentValues. attach_type is turned back into a MediaType through its ordinal, and an
     * ordinal outside the enum throws.
     */
    private FolderInfo cursorToFileAttach(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("attach_name"));
        String thumb = cursor.getString(cursor.getColumnIndex("attach_thumb"));
        long collectionId = cursor.getLong(cursor.getColumnIndex("attach_id"));
        int count = cursor.getInt(cursor.getColumnIndex("attach_count"));
        int typeOrd = cursor.getInt(cursor.getColumnIndex("attach_type"));
        int taskState = cursor.getInt(cursor.getColumnIndex("attach_state"));
        int taskReason = cursor.getInt(cursor.getColumnIndex("attach_reason"));
        long taskTotal = cursor.getLong(cursor.getColumnIndex("attach_total"));
        long taskCur = cursor.getLong(cursor.getColumnIndex("attach_cur"));
        AttachState taskStatus = new AttachState(taskState, taskReason, 0, taskTotal, taskCur);

        return new FolderInfo()
                .setCollectionId(collectionId)
                .setType(MediaType.values()[typeOrd])
                .setName(name)
                .setThumbUrl(thumb)
                .setTranStatus(taskStatus)
                .setItemCount(count);
    }
}
