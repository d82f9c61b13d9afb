/*
 * Stores the file attachments of chat messages in the SQLite table file, one row per file keyed by
 * msg_id and file_index. Messages of types 2 to 5 carry one file kept at index 0, while type 6
 * carries a folder whose items are written at indexes 0, 1, 2 and on inside a single transaction.
 * Rows are written through toContentValues and read back through readMsgAttach, so a column added
 * to one must be added to the other. Transfer progress lives in the same rows and is changed in
 * place by updateTransState and resetTransStatus3.
 */
package app.share;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgAttachDBHelper {
    private String tableName = "file";
    private SQLiteOpenHelper dbHelper;

    public MsgAttachDBHelper(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns true once the rows are written, and false for any other message type or on
     * SQLiteException. A single file stores the message's own type, while folder rows store the
     * type that toAttachType maps from the folder's media type, so no row is given type 6.
     */
    public boolean insertMsgAttach(ChatMessage c) {
        Logger.verbose("DB.FileDBHelper", "insert msg attach start");
        switch (c.getType()) {
            case 2:
            case 3:
            case 4:
            case 5:
                try {
                    ContentValues fileVals = toContentValues(c.getFileInfo(), 0, c.getMessageId(), c.getType());
                    dbHelper.getWritableDatabase().insert(tableName, null, fileVals);
                    Logger.verbose("DB.FileDBHelper", "insert msg attach success:" + fileVals);
                    return true;
                } catch (SQLiteException e) {
                    Logger.debug("DB.FileDBHelper", "insert msg attach error: " + c, e);
                }
                break;
            case 6:
                // All items go in one transaction: endTransaction in the finally block commits
                // only if setTransactionSuccessful was reached, so an exception mid-loop rolls
                // back the rows already inserted. Each getWritableDatabase call returns the
                // helper's same open database, which keeps every call inside that transaction.
                try {
                    dbHelper.getWritableDatabase().beginTransaction();
                    int type = toAttachType(c.getFolderInfo().getType());
                    int i = 0;
                    // Example: a folder of three photos becomes rows with file_index 0, 1 and 2,
                    // each with type 2.
                    for (FileEntry f : c.getFolderInfo().getItems()) {
                        ContentValues infoVals = toContentValues(f, i, c.getMessageId(), type);
                        dbHelper.getWritableDatabase().insert(tableName, null, infoVals);
                        Logger.verbose("DB.FileDBHelper", "insert msg attach success:" + infoVals);
                        i++;
                    }
                    dbHelper.getWritableDatabase().setTransactionSuccessful();
                    return true;
                } catch (SQLiteException e) {
                    Logger.debug("DB.FileDBHelper", "insert msg attach error: " + c, e);
                } finally {
                    dbHelper.getWritableDatabase().endTransaction();
                }
                break;
        }
        return false;
    }

    /**
     * Removes every row of the message, so all items of a folder go at once; failures are only
     * logged.
     */
    public void deleteByMsgId(long msgId) {
        String where = StringFormatter.format("%s = ?", Fields.MSG_ID);
        try {
            dbHelper.getWritableDatabase().delete(tableName, where, new String[]{String.valueOf(msgId)});
        } catch (SQLiteException e) {
            Logger.warn("DB.FileDBHelper", "delete error, " + e);
        }
    }

    /**
     * Rewrites existing rows matched by msg_id and file_index and never inserts, so a file with no
     * stored row stays unsaved. Unlike insertMsgAttach it returns nothing, and errors are only
     * logged.
     */
    public void updateMsgAttach(ChatMessage c) {
        Logger.verbose("DB.FileDBHelper", "update msg attach start: " + c.getMessageId());
        switch (c.getType()) {
            case 2:
            case 3:
            case 4:
            case 5:
                try {
                    String where = StringFormatter.format("%s = ? and %s = ?", Fields.MSG_ID, Fields.FILE_INDEX);
                    String[] params = new String[]{String.valueOf(c.getMessageId()), String.valueOf(0)};
                    ContentValues fileVals = toContentValues(c.getFileInfo(), 0, c.getMessageId(), c.getType());
                    dbHelper.getWritableDatabase().update(tableName, fileVals, where, params);
                    Logger.verbose("DB.FileDBHelper", "update msg attach success:" + fileVals);
                } catch (SQLiteException e) {
                    Logger.warn("DB.FileDBHelper", "insert ChatMessage error, " + e);
                }
                break;
            case 6:
                try {
                    dbHelper.getWritableDatabase().beginTransaction();
                    int type = toAttachType(c.getFolderInfo().getType());
                    int i = 0;
                    // Folder items are matched by their position in the list, so item i overwrites
                    // the row with file_index i; items beyond the stored rows match nothing.
                    for (FileEntry f : c.getFolderInfo().getItems()) {
                        String where = StringFormatter.format("%s = ? and %s = ?", Fields.MSG_ID, Fields.FILE_INDEX);
                        String[] params = new String[]{String.valueOf(c.getMessageId()), String.valueOf(i)};
                        ContentValues fileVals = toContentValues(f, i, c.getMessageId(), type);
                        dbHelper.getWritableDatabase().update(tableName, fileVals, where, params);
                        Logger.verbose("DB.FileDBHelper", "update msg attach success:" + fileVals);
                        i++;
                    }
                    dbHelper.getWritableDatabase().setTransactionSuccessful();
                } catch (SQLiteException e) {
                    Logger.warn("DB.FileDBHelper", "update ChatMessage error, " + e);
                } finally {
                    dbHelper.getWritableDatabase().endTransaction();
                }
                break;
        }
    }

    /**
     * Writes only state, reason and transferred for one row; total and error keep their stored
     * values. index picks both the FileEntry through getFileAt and the row through file_index, so
     * it must be the position used when the rows were inserted.
     */
    public void updateTransState(ChatMessage c, int index) {
        FileEntry file = c.getFileAt(index);
        AttachState status = file.getTransStatus();
        String rawSql = StringFormatter.format("update %s set %s=%d,%s=%d,%s=%d where %s=%d and %s=%d",
                tableName,
                Fields.TRANS_STATE, status.state,
                Fields.TRANS_REASON, status.reason,
                Fields.TRANS_DONE, status.transferred,
                Fields.MSG_ID, c.getMessageId(),
                Fields.FILE_INDEX, index);
        try {
            Logger.debug("DB.FileDBHelper", "updateTransState rawSql = " + rawSql);
            dbHelper.getWritableDatabase().execSQL(rawSql);
        } catch (SQLiteException e) {
            Logger.warn("DB.FileDBHelper", "update updateTransState error, " + e);
        }
    }

    public void resetTransStatus3() {
        // every row whose state is neither 5 nor 0 is set to state 5
        String rawSql = StringFormatter.format("update %s set %s=%d where not %s=%d and not %s=%d", tableName,
                Fields.TRANS_STATE, 5,
                Fields.TRANS_STATE, 5,
                Fields.TRANS_STATE, 0);
        try {
            Logger.debug("DB.FileDBHelper", "resetTransStatus rawSql = " + rawSql);
            dbHelper.getWritableDatabase().execSQL(rawSql);
        } catch (Exception e) {
            Logger.error("DB.FileDBHelper", "resetTransStatus() error, " + e);
        }
    }

    /**
     * Fills the message's attachments from all of its rows in ascending file_index order, and does
     * nothing for null or for a message already ready. For a folder each row becomes a new
     * FileEntry added to the folder; otherwise the message's existing FileEntry is refilled in
     * place and set back, so with several rows the last one read wins.
     */
    public void loadMsgAttach(ChatMessage c) {
        if (c == null || c.isReady())
            return;
        // The refreshing flag is cleared before the query runs, so it stays false even if loading
        // then fails.
        if (c.getType() == 6)
            c.getFolderInfo().setRefreshing(false);

        String where = StringFormatter.format("%s = ?", Fields.MSG_ID);
        Cursor cur = null;
        try {
            String[] cols = new String[]{String.valueOf(c.getMessageId())};
            cur = dbHelper.getReadableDatabase().query(tableName, null, where, cols, null, null, Fields.FILE_INDEX);
            if (cur != null && cur.moveToFirst()) {
                int i = 0;
                do {
                    // Each file_index is checked against a counter starting at 0: indexes 0, 1, 2
                    // match, while 0, 2 mismatches at the second row.
                    int f = cur.getInt(cur.getColumnIndex(Fields.FILE_INDEX));
                    // rows are expected in consecutive file_index order
                    Preconditions.checkEqual(i++, f);

                    if (c.getType() == 6) {
                        FileEntry info = new FileEntry();
                        c.getFolderInfo().addItem(readMsgAttach(info, cur));
                    } else {
                        FileEntry info = c.getFileInfo();
                        c.setFileInfo(readMsgAttach(info, cur));
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            // Any exception while reading is logged and ends the loop, leaving items already added
            // to the folder.
            Logger.warn("DB.FileDBHelper", "loadMsgAttach error, " + e);
        } finally {
            StringUtils.closeQuietly(cur);
        }
    }

    /**
     * Loads only size rows starting at offset pos through the limit "pos,size", and marks a folder
     * as refreshing instead of clearing the flag as loadMsgAttach does. Example: pos 20 and size
     * 10 read the rows with file_index 20 to 29, which is why the counter below starts at pos.
     */
    public void loadMsgAttachRange(ChatMessage c, int pos, int size) {
        if (c == null || c.isReady())
            return;
        if (c.getType() == 6)
            c.getFolderInfo().setRefreshing(true);

        String where = StringFormatter.format("%s = ?", Fields.MSG_ID);
        Cursor cur = null;
        try {
            String[] cols = new String[]{String.valueOf(c.getMessageId())};
            cur = dbHelper.getReadableDatabase().query(tableName, null, where, cols, null, null, Fields.FILE_INDEX, pos + "," + size);
            if (cur != null && cur.moveToFirst()) {
                int i = pos;
                do {
                    int f = cur.getInt(cur.getColumnIndex(Fields.FILE_INDEX));
                    Preconditions.checkEqual(i++, f);

                    if (c.getType() == 6) {
                        FileEntry info = new FileEntry();
                        c.getFolderInfo().addItem(readMsgAttach(info, cur));
                    } else {
                        FileEntry info = c.getFileInfo();
                        c.setFileInfo(readMsgAttach(info, cur));
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Logger.warn("DB.FileDBHelper", "loadMsgAttach error, " + e);
        } finally {
            StringUtils.closeQuietly(cur);
        }
    }

    /**
     * Maps one file to a row for message msgId at position pos with the given stored type. The
     * duration column receives getFileSize, modify receives getTotalSize and thumb receives
     * getRemoteUrl; readMsgAttach hands these back as the duration and modify arguments of
     * createItem and as the title, so the two methods must change together.
     */
    private ContentValues toContentValues(FileEntry info, int pos, long msgId, int type) {
        ContentValues values = new ContentValues();
        values.put(Fields.MSG_ID, msgId);
        values.put(Fields.FILE_INDEX, pos);
        values.put(Fields.FILE_TYPE, type);
        values.put(Fields.FILE_NAME, info.getTitle());
        values.put(Fields.FILE_PATH, info.getPath());
        values.put(Fields.FILE_MD5, info.getMd5());
        values.put(Fields.FILE_THUMB, info.getRemoteUrl());
        values.put(Fields.FILE_MEDIA_URL, info.getMediumUrl());
        values.put(Fields.FILE_WIDTH, info.getWidth());
        values.put(Fields.FILE_HEIGHT, info.getHeight());
        values.put(Fields.FILE_DURATION, info.getFileSize());
        values.put(Fields.FILE_MODIFY, info.getTotalSize());

        AttachState status = info.getTransStatus();
        values.put(Fields.TRANS_STATE, status.state);
        values.put(Fields.TRANS_REASON, status.reason);
        values.put(Fields.TRANS_TOTAL, status.total);
        values.put(Fields.TRANS_DONE, status.transferred);
        values.put(Fields.TRANS_ERROR, status.error);

        values.put(Fields.FILE_STREAM_URL, info.getStreamUrl());

        return values;
    }

    /**
     * Replaces the transfer item and status of the given FileEntry and returns that same object.
     */
    private FileEntry readMsgAttach(FileEntry info, Cursor cur) {
        // Every column is looked up by name through getColumnIndex, so the column order of the
        // table does not matter here.
        int type = cur.getInt(cur.getColumnIndex(Fields.FILE_TYPE));
        String name = cur.getString(cur.getColumnIndex(Fields.FILE_NAME));
        String path = cur.getString(cur.getColumnIndex(Fields.FILE_PATH));
        String md5 = cur.getString(cur.getColumnIndex(Fields.FILE_MD5));
        String thumb = cur.getString(cur.getColumnIndex(Fields.FILE_THUMB));
        String mediaUrl = cur.getString(cur.getColumnIndex(Fields.FILE_MEDIA_URL));
        String streamUrl = cur.getString(cur.getColumnIndex(Fields.FILE_STREAM_URL));
        int width = cur.getInt(cur.getColumnIndex(Fields.FILE_WIDTH));
        int height = cur.getInt(cur.getColumnIndex(Fields.FILE_HEIGHT));
        long duration = cur.getLong(cur.getColumnIndex(Fields.FILE_DURATION));
        long modify = cur.getLong(cur.getColumnIndex(Fields.FILE_MODIFY));

        int transState = cur.getInt(cur.getColumnIndex(Fields.TRANS_STATE));
        int transReason = cur.getInt(cur.getColumnIndex(Fields.TRANS_REASON));
        long transTotal = cur.getLong(cur.getColumnIndex(Fields.TRANS_TOTAL));
        long transDone = cur.getLong(cur.getColumnIndex(Fields.TRANS_DONE));
        int transError = cur.getInt(cur.getColumnIndex(Fields.TRANS_ERROR));
        // The AttachState constructor takes state, reason, error, total, done, which is not the order
        // the columns are read in above.
        AttachState status = new AttachState(transState, transReason, transError, transTotal, transDone);

        // The file item is rebuilt by createItem from path, name, total, duration, modify and
        // type, and the remaining fields are chained onto the entry that setTransferTask returns.
        info.setTransferTask(FileInfoFactory.createItem(path, name, transTotal, duration, modify, type))
                .setMd5(md5).setWidth(width).setHeight(height).setTitle(thumb)
                .setMediumUrl(mediaUrl)
                .setTransStatus(status)
                .setStreamUrl(streamUrl);
        return info;
    }

    /**
     * Maps a folder's media type to the type stored on each of its rows. Example: a folder of
     * videos stores 4 on every row, and any media type not listed here stores 5.
     */
    private static int toAttachType(MediaType mediaType) {
        switch (mediaType) {
            case PHOTO:
                return 2;
            case MUSIC:
                return 3;
            case VIDEO:
                return 4;
            case CONTACT:
                return 8;
            default:
                return 5;
        }
    }

    /**
     * Column names of the file table; msg_id together with file_index picks the row in every
     * update and in the updateTransState SQL.
     */
    interface Fields {
        String MSG_ID = "msg_id";
        String FILE_INDEX = "file_index";
        String FILE_TYPE = "type";
        String FILE_NAME = "name";
        String FILE_PATH = "path";
        String FILE_MD5 = "md5";
        String FILE_THUMB = "thumb";
        String FILE_MEDIA_URL = "media_url";
        String FILE_WIDTH = "width";
        String FILE_HEIGHT = "height";
        String FILE_DURATION = "duration";
        String FILE_MODIFY = "modify";

        String TRANS_STATE = "state";
        String TRANS_REASON = "reason";
        String TRANS_TOTAL = "total";    // 总共要传送的文件大小
        String TRANS_DONE = "trans";     // 已经传送的文件的大小
        String TRANS_ERROR = "error";

        String FILE_STREAM_URL = "stream_url";
    }
}
