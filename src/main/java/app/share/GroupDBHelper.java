/*
 * Persists GroupInfo objects in the "groups" table through a shared SQLiteOpenHelper, with
 * buildValues and readGroup as the two halves of the row mapping. The public methods are
 * synchronized on the helper instance, so calls through one GroupDBHelper do not interleave.
 * Inserts and updates skip null groups and groups whose groupId is -1. Errors are logged rather
 * than thrown.
 */
package app.share;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupDBHelper {
	private static final String idWhereClause = StringFormatter.format("%s = ?", "_id");
	private SQLiteOpenHelper openHelper;
	public GroupDBHelper(SQLiteOpenHelper openHelper) {
		super();
		this.openHelper = openHelper;
	}
	public synchronized List<GroupInfo> getAllGroups2() {
		List<GroupInfo> result = new ArrayList<GroupInfo>();
		Cursor c = null;
		try {
			c = openHelper.getReadableDatabase().query(
					"groups", null, null, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					// Rows whose _id reads as null or empty text are skipped instead of being
					// turned into GroupInfo objects.
					if(!TextUtils.isEmpty(c.getString(c.getColumnIndex("_id"))))
					result.add(readGroup(c));
				} while (c.moveToNext());

			}
		} catch (Exception e) {
			Logger.error("DB.GroupDBHelper", "getAllGroups() error, " + e);
		} finally {
			StringUtils.closeQuietly(c);
		}

		return result;
	}

	public synchronized void addGroup2(GroupInfo group) {
		// A groupId of -1 means the group has no id, and such groups are never written.
		if (group == null || group.groupId == -1L)
			return;

		ContentValues cv = buildValues(group);
		try {
			openHelper.getWritableDatabase().insert("groups", null, cv);
		} catch (SQLiteException e) {
			Logger.error("DB.GroupDBHelper", "addGroup() error, " + e);
		}
	}

	public synchronized void updateGroup(GroupInfo group) {
    	if (group == null || group.groupId == -1L)
            return;
    	String[] whereArgs = new String[] { String.valueOf(group.groupId) };
    	
    	ContentValues cv = buildValues(group);
        try {
        	// Rewrites every column of the row whose _id equals groupId, including _id itself with
        	// the same value; no row changes if the id is absent.
        	openHelper.getWritableDatabase().update("groups", cv, GroupDBHelper.idWhereClause, whereArgs);
        } catch (SQLiteException e) {
            Logger.error("DB.GroupDBHelper", "updateOneGroup() error, " + e);
        }
    }

	private GroupInfo readGroup(Cursor c) {
		GroupInfo groupInfo = new GroupInfo();
		groupInfo.groupId = c.getLong(c.getColumnIndex("_id"));
		groupInfo.groupName = c.getString(c.getColumnIndex("name"));
		groupInfo.avatar = c.getString(c.getColumnIndex("avatar"));
		groupInfo.groupType = c.getInt(c.getColumnIndex("type"));
		groupInfo.ownerId = c.getLong(c.getColumnIndex("owner"));
		groupInfo.maxMembers = c.getInt(c.getColumnIndex("max"));
		groupInfo.createTime = c.getLong(c.getColumnIndex("create_time"));
		groupInfo.updateTime = c.getLong(c.getColumnIndex("update_time"));
		groupInfo.localName = c.getString(c.getColumnIndex("info"));
		// Only bit 0x100 of flag carries saved, so other bits in the stored value are ignored on
		// read. Example: flag 0x101 reads as saved, 0x001 as not saved.
		groupInfo.saved = (c.getInt(c.getColumnIndex("flag")) & 0x100) != 0;

		return groupInfo;
	}

	private ContentValues buildValues(GroupInfo group) {
		ContentValues cv = new ContentValues();
		cv.put("_id", group.groupId);
		cv.put("name", group.groupName);
		cv.put("avatar", group.avatar);
		cv.put("type", group.groupType);
		cv.put("owner", group.ownerId);
		cv.put("max", group.maxMembers);
		cv.put("create_time", group.createTime);
		cv.put("update_time", group.updateTime);
		cv.put("info", group.localName);
		// 256 equals 0x100, the bit readGroup tests, so saved round-trips; writing also sets every
		// other flag bit to 0.
		cv.put("flag", group.saved ? 256 : 0);
		return cv;
	}
}
