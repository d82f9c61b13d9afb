/*
 * Stores and reads group membership as rows of a "relation" table keyed by group_id and user_id,
 * through the SQLiteOpenHelper given to the constructor. Writes go through insertRelation, which
 * builds its row with buildValues, and reads turn rows back into GroupMember objects with
 * readMember, so both must use the same four column names. Each database call catches and logs
 * errors, so a failure shows up only as a skipped write, a false result or an empty list.
 */
package app.share;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class RelationDbHelper
{
	private SQLiteOpenHelper dbHelper;

	public RelationDbHelper(SQLiteOpenHelper dbHelper)
	{
		this.dbHelper = dbHelper;
	}

	public void addMember(GroupMember member, GroupInfo g)
	{
		// A null member or group is ignored rather than reported.
		if (member == null || g == null)
			return;

		insertRelation(g.groupId, member.getUserId(), member.getNicknameInGroup(), member.getJoinTime());
	}

	public void insertRelation(long gid, long uid, String userRemark, long joinTime)
	{
		// -1 in either id means no id, so a call such as insertRelation(-1, 7, ...) writes
		// nothing.
		if (gid == -1 || uid == -1)
			return;

		ContentValues values = buildValues(gid, uid, userRemark, joinTime);
		try
		{
			// No check for an existing pair is made here, so the same group and user can be stored
			// twice.
			dbHelper.getWritableDatabase().insert("relation", null, values);
		}
		catch (SQLiteException e)
		{
			Logger.error("DB.RelationDBHelper", "insert error, " + e);
		}
	}

	public void deleteRelation(long groupId, long userId)
	{
		// The clause matches one group and user pair, with both ids bound as string arguments.
		String where = StringFormatter.format("%s = ?", "group_id") + " and " + StringFormatter.format("%s = ?", "user_id");
		String[] whereArgs = {String.valueOf(groupId), String.valueOf(userId)};
		try
		{
			dbHelper.getWritableDatabase().delete("relation", where, whereArgs);
		}
		catch (SQLiteException e)
		{
			Logger.error("DB.RelationDBHelper", "delete error, " + e);
		}
	}

	// Whether a relation row exists for the given group and user
	public boolean isMember(long gid, long uid)
	{
		String where = StringFormatter.format("%s = ? and %s = ?", "group_id", "user_id");
		String[] selectionArgs = {String.valueOf(gid), String.valueOf(uid)};
		Cursor cursor = null;
		boolean ret = false;
		try
		{
			cursor = dbHelper.getWritableDatabase().query("relation", null, where, selectionArgs, null, null, null);
			// moveToFirst is true when at least one matching row exists, so ret stays false on no
			// match or on error.
			ret = cursor.moveToFirst();
		}
		catch (SQLiteException e)
		{
			Logger.error("DB.RelationDBHelper", "query error, " + e);
		}
		finally
		{
			StringUtils.closeQuietly(cursor);
		}
		return ret;
	}

	public void deleteGroupMembers(long groupId)
	{
		String where = StringFormatter.format("%s = ?", "group_id");
		String[] whereArgs = {String.valueOf(groupId)};
		try
		{
			// Removes every member row of the group at once.
			dbHelper.getWritableDatabase().delete("relation", where, whereArgs);
		}
		catch (SQLiteException e)
		{
			Logger.error("DB.RelationDBHelper", "delete error, " + e);
		}
	}

	public List<Long> getGroupIdsOfUser(long uid)
	{
		List<Long> res = new ArrayList<Long>();
		Cursor cursor = null;

		try
		{
			String where = StringFormatter.format("%s = ?", "user_id");
			String[] selectionArgs = {String.valueOf(uid)};
			cursor = dbHelper.getReadableDatabase().query("relation", null, where, selectionArgs, null, null, null);

			// An empty result leaves res empty, not null.
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					long groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
					if (groupId != -1) // 避免插入无效数据
						res.add(groupId);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Logger.error("DB.RelationDBHelper", "getAllUsersOfGroup() error, " + e);
		}
		finally
		{
			StringUtils.closeQuietly(cursor);
		}
		return res;
	}

	public List<GroupMember> getMembersOfGroup(long gid)
	{
		List<GroupMember> res = new ArrayList<GroupMember>();
		Cursor cursor = null;

		try
		{
			String where = StringFormatter.format("%s = ?", "group_id");
			String[] selectionArgs = {String.valueOf(gid)};

			// Oldest members come first; join times 5 and 3 give the member who joined at 3 first.
			String orderby = "join_time asc";

			cursor = dbHelper.getReadableDatabase().query("relation", null, where, selectionArgs, null, null, orderby);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					GroupMember userInfo = readMember(cursor);
					// contains scans the list linearly, and a repeated row is dropped only if
					// GroupMember counts it as equal.
					if (userInfo != null && !res.contains(userInfo))
						res.add(userInfo);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Logger.error("DB.RelationDBHelper", "getAllUsersOfGroup() error, " + e);
		}
		finally
		{
			StringUtils.closeQuietly(cursor);
		}
		return res;
	}

	private GroupMember readMember(Cursor c)
	{
		// A missing column gives index -1 and the read then throws, which the calling method
		// catches and logs.
		long user_id = c.getLong(c.getColumnIndex("user_id"));

		String userNameInGroup = c.getString(c.getColumnIndex("user_remark"));

		long joinTime = c.getLong(c.getColumnIndex("join_time"));

		return new GroupMember(user_id, userNameInGroup, joinTime);
	}

	private ContentValues buildValues(long gid, long uid, String remark, long joinTime)
	{
		// Column names here must match those read back in readMember.
		ContentValues values = new ContentValues();
		values.put("group_id", gid);
		values.put("user_id", uid);
		values.put("user_remark", remark);
		values.put("join_time", joinTime);
		return values;
	}
}
