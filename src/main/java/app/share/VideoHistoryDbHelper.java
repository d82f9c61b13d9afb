/*
 * Keeps playback history entries for PostFileInfo objects in the "history" SQLite table. A row is
 * addressed by three values: post_id, type and current_index. Insert, update, delete and lookup
 * all go through the SQLiteOpenHelper given to the constructor. Rows are converted by the paired
 * toContentValues and cursorToVideoHistory methods. The two paging queries sort by time, and each
 * reverses its page as it builds the list. Database errors are logged, and callers get -1, null or
 * the entries collected so far.
 */
package app.share;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoHistoryDbHelper {
    /**
     * Composite key selection; the three placeholders are bound in the order postId, type, index
     * by every method that uses it.
     */
    private static final String keySelection = StringFormatter.format("%s = ? and %s = ? and %s = ?", "post_id", "type", "current_index");

    private SQLiteOpenHelper helper;
    private String tableName = "history";

    public VideoHistoryDbHelper(SQLiteOpenHelper helper){
        this.helper = helper;
    }

    /**
     * Returns the new row ID, or -1 when SQLite rejects the insert. No existing row with the same
     * key is looked up first, so whether a repeat is refused depends on the table's constraints.
     */
    public long insertVideoHistory(PostFileInfo postFileInfo){
        ContentValues values = toContentValues(postFileInfo);
        long rowId = -1;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            rowId = database.insert(tableName, null, values);
        }catch (SQLiteException e){
            e.printStackTrace();
            Logger.error("DB.VideoHistoryDBHelper","insert VideoHistory error, " + e);
        }
        return rowId;
    }

    /**
     * Removes every row whose three key values match postFileInfo; no match removes nothing.
     */
    public void deleteVideoHistory(PostFileInfo postFileInfo){
        try{
            SQLiteDatabase database = helper.getWritableDatabase();
            database.delete(tableName, keySelection,
                    new String[]{String.valueOf(postFileInfo.postId), String.valueOf(postFileInfo.type), String.valueOf(postFileInfo.index)});
        } catch (SQLiteException e){
            Logger.error("DB.VideoHistoryDBHelper","delete VideoHistory error, " + e);
        }
    }

    /**
     * Rewrites all nine columns, the key columns included, on the rows matching postFileInfo's
     * key; with no match, nothing is written and no row is added.
     */
    public void updateVideoHistory(PostFileInfo postFileInfo){
        ContentValues values = toContentValues(postFileInfo);
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.update(tableName, values, keySelection,
                    new String[]{String.valueOf(postFileInfo.postId), String.valueOf(postFileInfo.type), String.valueOf(postFileInfo.index)});
        }catch (SQLiteException e){
            Logger.error("DB.VideoHistoryDBHelper","update VideoHistory error, " + e);
        }
    }

    /**
     * Only the three key fields of the argument are used; the result is a new object built from
     * the first stored row, or null when none matches or the query fails.
     */
    public PostFileInfo queryVideoHistory(PostFileInfo postFileInfo){
        PostFileInfo fileInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            cursor = database.query(tableName, null, keySelection,
                    new String[]{String.valueOf(postFileInfo.postId), String.valueOf(postFileInfo.type), String.valueOf(postFileInfo.index)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()){
                fileInfo = cursorToVideoHistory(cursor);
            }
        }catch (Exception e){
            Logger.error("DB.VideoHistoryDBHelper", "query Session error, " + e);
        }finally {
            StringUtils.closeQuietly(cursor);
        }
        return fileInfo;
    }

    /**
     * Fetches one page of history, newest by time first, skipping offset rows.
     */
    public List<PostFileInfo> getNewestHistory(int offset, int pageCount){
        List<PostFileInfo> messages = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // SQLite reads LIMIT "a,b" as skip a, return at most b: offset 20 and pageCount 10
            // give "20,10", which yields rows 21 to 30.
            String limit = offset + "," + pageCount;

            cursor = db.query(tableName, // A. table
                    null, // B. column names
                    null, // C. selections
                    null, // D. selections args
                    null, // E. group by
                    null, // F. having
                    "time desc", // G. order by
                    limit);

            if( cursor != null && cursor.moveToFirst() ) {
                do {

                    PostFileInfo fileInfo = cursorToVideoHistory(cursor);
                    // Rows whose total_duration is not above 72000 are dropped after paging, so a
                    // page can return fewer than pageCount entries even though the caller's next
                    // offset still counts them.
                    if(fileInfo.totalDuration > 72000L){
                        // Inserting at index 0 reverses the page: rows fetched newest-first come
                        // back oldest-first.
                        messages.add(0, fileInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error("DB.VideoHistoryDBHelper" ,"getSessionMessages() error, " + e);
        }finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /**
     * Fetches one page by time ascending, with the same LIMIT form as getNewestHistory but without
     * any duration filter.
     */
    public List<PostFileInfo> getOldestHistory(int offset, int pageCount){
        List<PostFileInfo> messages = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String limit = offset + "," + pageCount;

            cursor = db.query(tableName, // A. table
                    null, // B. column names
                    null, // C. selections
                    null, // D. selections args
                    null, // E. group by
                    null, // F. having
                    "time asc", // G. order by
                    limit);

            if( cursor != null && cursor.moveToFirst() ) {
                do {

                    PostFileInfo fileInfo = cursorToVideoHistory(cursor);
                    // Prepending reverses the ascending page, so the returned list runs
                    // newest-first within that page.
                    messages.add(0, fileInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error("DB.VideoHistoryDBHelper" ,"getSessionMessages() error, " + e);
        }finally {
            StringUtils.closeQuietly(cursor);
        }
        return messages;
    }

    /*************************Helpers*************************/
    private ContentValues toContentValues(PostFileInfo postFileInfo) {
        // Column names here must match those read back in cursorToVideoHistory.
        ContentValues values = new ContentValues();

        values.put( "post_id",          postFileInfo.postId);
        values.put( "type",             postFileInfo.type);
        values.put( "current_index",    postFileInfo.index);
        values.put( "sender",           postFileInfo.sender);
        values.put( "thumb",            postFileInfo.thumb);
        values.put( "name",             postFileInfo.fileName);
        values.put( "time",             postFileInfo.time);
        values.put( "current_duration", postFileInfo.currentDuration);
        values.put( "total_duration",   postFileInfo.totalDuration);

        return values;
    }

    private PostFileInfo cursorToVideoHistory(Cursor cursor){
        // Reads the row the cursor currently points at; callers position the cursor, and this
        // method neither advances nor closes it.
        PostFileInfo fileInfo = new PostFileInfo();

        fileInfo.postId         = cursor.getLong( cursor.getColumnIndex( "post_id" ));
        fileInfo.type           = cursor.getInt( cursor.getColumnIndex( "type" ));
        fileInfo.index          = cursor.getInt( cursor.getColumnIndex( "current_index" ));
        fileInfo.sender         = cursor.getString( cursor.getColumnIndex( "sender" ));
        fileInfo.thumb          = cursor.getString( cursor.getColumnIndex( "thumb" ));
        fileInfo.fileName       = cursor.getString( cursor.getColumnIndex( "name" ));
        fileInfo.time           = cursor.getLong( cursor.getColumnIndex( "time" ));
        fileInfo.currentDuration= cursor.getLong( cursor.getColumnIndex( "current_duration" ));
        fileInfo.totalDuration  = cursor.getLong( cursor.getColumnIndex( "total_duration" ));

        return fileInfo;
    }
}
