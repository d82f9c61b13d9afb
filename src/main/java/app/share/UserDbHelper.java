/*
 * Stores UserProfile objects as rows of the "users" SQLite table, which it reaches through the
 * SQLiteOpenHelper passed to the constructor. Every write goes through toContentValues and every
 * read goes back through cursorToUser. These two converters mirror each other's column names, and
 * both pack and unpack the relationship booleans in a single "flag" integer. Database errors are
 * logged rather than thrown, so callers see -1, false, null or a possibly partial list instead of
 * an exception.
 */
package app.share;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDbHelper {
    /**
     * Parameterized selection that matches rows by _id; callers bind the id as the only selection
     * argument, so the value never enters the SQL text.
     */
    private static final String idSelection = StringFormatter.format("%s = ?", "_id");
    /**
     * Selection that matches rows by the device_id column, which toContentValues fills from
     * getCachedPrimary.
     */
    private static final String deviceIdSelection = StringFormatter.format("%s = ?", "device_id");

    private SQLiteOpenHelper helper;
    /**
     * Table that the query, insert, update and delete calls in this class use; searchUserIds names
     * "users" directly in its SQL instead.
     */
    private String tableName = "users";

    public UserDbHelper(SQLiteOpenHelper helper){
        this.helper = helper;
    }

    /**
     * Returns every row as a UserProfile, ordered by nickname, and skips rows whose _id reads as
     * null or empty. If a step throws, the error is logged and the users gathered up to that point
     * are returned, so the list can be partial but is never null.
     */
    public List<UserProfile> getAllUsers2() {

        List<UserProfile> users = new ArrayList<UserProfile>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query(tableName, // a. table
                    null, // b. column names
                    null, // c. selections
                    null, // d. selections args
                    null, // e. group by
                    null, // f. having
                    "nickname"); // g. order by
            // go over each row, build user and add it to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // _id is read as a string so that a NULL column comes back as null and
                    // TextUtils.isEmpty can reject the row.
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    if( !TextUtils.isEmpty(id) ) {
                        users.add(this.cursorToUser(cursor));
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Logger.error("DB.UserHelper", "getAllUsers() error, " + e);
        } finally{
            StringUtils.closeQuietly(cursor);
        }

        return users;
    }

    /**
     * Answers true as soon as one row with this _id exists. Any exception is logged and reported
     * as false, so false can also mean the read failed.
     */
    public boolean hasUser(long uuid) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor =db.query(tableName,
                    null,
                    idSelection,
                    new String[]{String.valueOf(uuid)},
                    null,
                    null,
                    null);
            if( cursor != null && cursor.moveToFirst() ) {
                return true;
            }
        } catch (Exception e) {
            Logger.error("DB.UserHelper" , "query ChatMessage error, " + e);
        }finally{
            StringUtils.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * Null users and the uuid value -1 are rejected up front with -1L, without opening the
     * database.
     */
    public long insertUser(UserProfile user) {

        if( user == null || user.uuid == (-1) ){
            return (-1L);
        }

        ContentValues values = toContentValues(user);

        long uuid = -1;

        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails, for
            // example on a constraint conflict. That value, not user.uuid, is what this method
            // returns.
            uuid = db.insert(tableName, // table
                    null, // nullColumnHack
                    values); // key/value -> keys = column names/ values = column values
        } catch (SQLiteException e) {
            Logger.error("DB.UserHelper", "insert  User error, " + e);
        }

        return uuid;
    }

    /**
     * Deletes the rows whose _id equals uuid; an id with no row deletes nothing and raises no
     * error. The synchronized lock is on this helper object and is held only while this method
     * runs.
     */
    public synchronized void removeUser(long uuid) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();

            db.delete( tableName ,
                    idSelection,
                    new String[] { String.valueOf(uuid) });
        } catch (SQLiteException e) {
            Logger.error("DB.UserHelper", "removeUser error, " + e);
        }
    }

    /**
     * Converts the first row that matches uuid through cursorToUser; the result is null when no
     * row exists or the query fails.
     */
    public UserProfile getUserById2(long uuid) {

        Cursor cursor = null;
        UserProfile user = null;
        try {
            final SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query(tableName, // a. table
                    null, // b. column names
                    idSelection, // c. selections
                    new String[] { String.valueOf(uuid) }, // d. selections args
                    null, // e. group by
                    null, // f. having
                    null);
            if( cursor != null && cursor.moveToFirst() ) {
                user = cursorToUser(cursor);
            }
        } catch (Exception e) {
            Logger.error("DB.UserHelper", "getUserById(" + uuid + ") error, " + e);
        }finally{
            StringUtils.closeQuietly(cursor);
        }
        return user;
    }

    public void updateUser(UserProfile user) {

        // user must be non-null, because it is dereferenced here, outside the try, and a null
        // throws NullPointerException to the caller.
        String uuid = String.valueOf(user.uuid);
        ContentValues values = toContentValues(user);
        try {
            // updating row
            SQLiteDatabase db = helper.getWritableDatabase();
            // Overwrites every column from toContentValues on the matching row, _id included. If
            // no row has this id, nothing is written and no row is created.
            db.update(tableName, // table
                    values, // column/value
                    idSelection, // selections
                    new String[] { uuid }); // selection args
        } catch (SQLiteException e) {
            Logger.error("DB.UserHelper", "update User error, " + e);
        }
    }

    /**
     * Returns the ids of users whose nickname or remark contains key as a substring; for key "ann"
     * the pattern "%ann%" matches the nickname "Joanna". There is no ORDER BY, so the ids come in
     * whatever order SQLite returns them.
     */
    public List<Long> searchUserIds(String key) {

        List<Long> uuidArray = new ArrayList<Long>();

        // % and _ inside key are not escaped, so they also act as LIKE wildcards; a null key
        // becomes the text "%null%" through string concatenation.
        String value    = "%" + key + "%";
        Logger.debug("DB.UserHelper" , "key = " + value);
        String rawSql   = StringFormatter.format("select * from %s where %s like ? or %s like ?" , "users" , "nickname" , "remark");
        Logger.debug("DB.UserHelper" , "rawSql = " + rawSql);

        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // The same pattern is bound to both placeholders, first for nickname and then for
            // remark.
            cursor = db.rawQuery( rawSql , new String[] { value, value });

            if(cursor.moveToFirst()) {
                do {
                    final long uuid = cursor.getLong(cursor.getColumnIndex("_id"));
                    uuidArray.add(uuid);
                    Logger.debug("DB.UserHelper" , "userId = " + uuid);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error("DB.UserHelper", "search error, " + e);
        }finally{
            StringUtils.closeQuietly(cursor);
        }
        return uuidArray;
    }

    /*************************Helpers*************************/
    private ContentValues toContentValues(UserProfile user) {
        // Column names used here must match the ones cursorToUser reads, or a saved field will not
        // come back.
        ContentValues values = new ContentValues();
        values.put( "_id" ,                 user.uuid);
        values.put( "platform_id" ,         user.rstId);
        values.put( "nickname" ,            user.getNickname());
        values.put( "remark" ,              user.getRemark());
        values.put( "avatar" ,              user.getPortrait());
        values.put( "phone_number" ,        user.mobile);
        values.put( "country_code" ,        user.countryCode);
        values.put( "gender" ,              user.gender);
        values.put( "region" ,              user.region);
        values.put( "birthday" ,            user.birthday);
        values.put( "update_time" ,         user.updateTime);
        values.put( "preferLevel",          user.preferLevel);
        values.put( "nicknameLevel",        user.nicknameLevel);
        values.put( "avatarLevel",          user.profilePicLevel);
        values.put( "bioLevel",             user.bioLevel);
        values.put( "backgroundLevel",      user.backgroundLevel);
        values.put( "device_id",            user.getCachedPrimary());
        values.put( "beyla_id",             user.getCachedSecondary());
        values.put( "info",                 user.getBio());

        // Seven booleans are packed into one int: bits 0 to 5 and bit 10. For example, isMyFriend
        // plus onMyBlacklist gives 1 | 4 = 5. cursorToUser reads the same bit positions, so a
        // change on one side must be repeated on the other.
        int flag = 0;
        if (user.isMyFriend             ) { flag |= (1) ; }
        if (user.isHisFriend            ) { flag |= (1 << 1) ; }
        if (user.onMyBlacklist        ) { flag |= (1 << 2) ; }
        if (user.onHisBlacklist       ) { flag |= (1 << 3) ; }
        if (user.friendConfirmation     ) { flag |= (1 << 4) ; }
        if (user.activation             ) { flag |= (1 << 5) ; }
        if (user.rstIdChanged           ) { flag |= (1 << 10); }
        values.put( "flag" ,                flag);
        return values;
    }

    /**
     * Builds a UserProfile from the row the cursor is currently on, so callers must have moved the
     * cursor onto a row first; the cursor is neither advanced nor closed here.
     */
    private UserProfile cursorToUser(Cursor cursor) {

        UserProfile f = new UserProfile();
        f.uuid              = cursor.getLong(   cursor.getColumnIndex( "_id" ));
        f.rstId             = cursor.getString( cursor.getColumnIndex( "platform_id" ));
        f.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        f.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
        f.setPortrait(cursor.getString(cursor.getColumnIndex("avatar")));
        f.mobile = cursor.getString(cursor.getColumnIndex("phone_number"));
        f.countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
        f.gender             = cursor.getInt(   cursor.getColumnIndex( "gender" ));
        f.region            = cursor.getString( cursor.getColumnIndex( "region" ));
        f.birthday          = cursor.getLong(   cursor.getColumnIndex( "birthday" ));
        f.updateTime        = cursor.getLong(   cursor.getColumnIndex( "update_time" ));
        f.preferLevel       = cursor.getInt(    cursor.getColumnIndex( "preferLevel" ));
        f.nicknameLevel     = cursor.getInt(    cursor.getColumnIndex( "nicknameLevel" ));
        f.profilePicLevel   = cursor.getInt(    cursor.getColumnIndex( "avatarLevel" ));
        f.bioLevel          = cursor.getInt(    cursor.getColumnIndex( "bioLevel" ));
        f.backgroundLevel   = cursor.getInt(    cursor.getColumnIndex( "backgroundLevel" ));
        f.setCachedPrimary(cursor.getString( cursor.getColumnIndex("device_id")));
        f.setCachedSecondary(cursor.getString( cursor.getColumnIndex("beyla_id")));
        f.setBio(cursor.getString( cursor.getColumnIndex("info")));


        // Decodes flag with the bit layout from toContentValues: a stored 5 sets isMyFriend and
        // onMyBlacklist to true and leaves the other five flags false.
        int flag = cursor.getInt( cursor.getColumnIndex("flag"));
        f.isMyFriend            = ((flag & 1       ) != 0);
        f.isHisFriend           = ((flag & 1 << 1  ) != 0);
        f.onMyBlacklist       = ((flag & 1 << 2  ) != 0);
        f.onHisBlacklist      = ((flag & 1 << 3  ) != 0);
        f.friendConfirmation    = ((flag & 1 << 4  ) != 0);
        f.activation            = ((flag & 1 << 5  ) != 0);
        f.rstIdChanged          = ((flag & 1 << 10 ) != 0);
        return f;
    }
}
