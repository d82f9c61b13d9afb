package app.share;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists Session rows in "sessions", with _id holding sessionId. Most errors are logged and
 * swallowed.
 */
public class SessionDbHelper
{
	private SQLiteOpenHelper dbHelper;
	private String tableName = "sessions";
	/**
	 * Matches a single session by its id; get, update and delete share it.
	 */
	private static final String idSelection = StringFormatter.format("%s = ?", "_id");

	public SessionDbHelper(SQLiteOpenHelper dbHelper)
	{
		this.dbHelper = dbHelper;
	}

	/**
	 * Drops the reference only and does not close the database. Later calls here reach a null
	 * dbHelper.
	 */
	public void close()
	{
		this.dbHelper = null;
	}

	public List<Session> getSessions()
	{
		List<Session> sessions = new ArrayList<Session>();
		Cursor cursor = null;

		try
		{
			// Most recent activity first.
			cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null,
					"last_msg_time desc");

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					Session session = readSession(cursor);
					sessions.add(session);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Logger.error("DB.SessionDBHelper", "getSessions error, " + e);
		}
		finally
		{
			StringUtils.closeQuietly(cursor);
		}

		return sessions;
	}

	public void insertSession(Session c)
	{
		ContentValues values = buildValues(c);

		try
		{
			// SQLiteDatabase.insert returns -1 instead of throwing on a conflict. An existing _id
			// then keeps its old row, so changes go through updateSession.
			dbHelper.getWritableDatabase().insert(tableName, null, values);
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
			Logger.error("DB.SessionDBHelper", "insert Session error, " + e);
		}
	}

	public void deleteSession(long sessionId)
	{
		try
		{
			String[] selectionArgs = {String.valueOf(sessionId)};
			dbHelper.getReadableDatabase().delete(tableName, idSelection, selectionArgs);
		}
		catch (Exception e)
		{
			Logger.error("DB.SessionDBHelper", "delete Session error, " + e);
		}
		finally
		{
			StringUtils.closeQuietly((Cursor) null);
		}
	}

	public Session getSession(long sessionId)
	{
		Cursor cursor = null;
		try
		{
			String[] selectionArgs = {String.valueOf(sessionId)};
			cursor = dbHelper.getReadableDatabase().query(tableName, null, idSelection, selectionArgs, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				// Only the first matching row is read.
				return readSession(cursor);
			}
		}
		catch (Exception e)
		{
			Logger.error("DB.SessionDBHelper", "query Session error, " + e);
		}
		finally
		{
			StringUtils.closeQuietly(cursor);
		}
		return null;
	}

	public void updateSession(Session c)
	{
		String[] selectionArgs = {String.valueOf(c.sessionId)};
		ContentValues values = buildValues(c);

		try
		{
			// Rewrites every column, _id included, from the in-memory session.
			dbHelper.getWritableDatabase().update(tableName, values, idSelection, selectionArgs);
		}
		catch (SQLiteException e)
		{
			Logger.error("DB.SessionDBHelper", "update Session error, " + e);
		}
	}

	/**
	 * Only sessions with bit 0 of flag clear have their unread count reset. Sessions with the bit
	 * set keep theirs.
	 */
	public void setMsgsRead()
	{
		// Update set unread_num=0 where flag&1 = 0
		String sql = StringFormatter.format("update %s set %s=0 where %s & 1 = 0", tableName, "unread_num", "flag");
		try
		{
			Logger.debug("DB.SessionDBHelper", "setSessionMsgsRead rawSql = " + sql);
			dbHelper.getWritableDatabase().execSQL(sql);
		}
		catch (Exception e)
		{
			Logger.error("DB.SessionDBHelper", "setSessionMsgsRead() error, " + e);
		}
	}

	/**
	 * Removes every session row. SQLite errors here are not caught.
	 */
	public void clearAll()
	{
		int rows = dbHelper.getReadableDatabase().delete(tableName, null, null);
		Logger.debug("clearAll Sessions", "delete = " + rows);
	}

	private ContentValues buildValues(Session c)
	{
		ContentValues values = new ContentValues();
		values.put("_id", c.sessionId);
		values.put("session_type", c.sessionType);
		values.put("flag", c.flags);
		values.put("total_num", c.totalCount);
		values.put("unread_num", c.unreadCount);
		values.put("last_msg_time", c.lastMsgTime);
		// A session without a task is stored as an empty string, which readSession treats as
		// having no last message.
		values.put("last_msg", c.getTask() != null ? c.getTask().toJson() : "");
		return values;
	}

	private Session readSession(Cursor c)
	{
		Session result = new Session();

		result.sessionId = c.getLong(c.getColumnIndex("_id"));
		result.sessionType = c.getInt(c.getColumnIndex("session_type"));
		result.flags = c.getInt(c.getColumnIndex("flag"));
		result.totalCount = c.getInt(c.getColumnIndex("total_num"));
		result.unreadCount = c.getInt(c.getColumnIndex("unread_num"));
		result.lastMsgTime = c.getLong(c.getColumnIndex("last_msg_time"));

		String taskJson = c.getString(c.getColumnIndex("last_msg"));
		// Null or empty last_msg leaves the session's task unset.
		if (!TextUtils.isEmpty(taskJson))
			result.setTaskSilently(BaseModel.fromJson(taskJson, ChatMessage.class));

		return result;
	}
}
