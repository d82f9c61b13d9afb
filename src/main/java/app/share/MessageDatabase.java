/*
 * Manages one SQLite file per user, holding that user's messages, contacts, groups, posts, notices
 * and playback history. A single shared helper is opened for the user id held in currentUserId.
 * Switching users stores the new id, closes the old helper and opens a new one on that user's
 * file; migrateDatabase renames a file from one id to another. onCreate builds the version-9
 * schema directly, while onUpgrade walks older files forward one version at a time.
 */
package app.share;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class MessageDatabase extends SQLiteOpenHelper {

	/**
	 * Shared helper for the currently selected user, replaced whenever the user changes.
	 */
	private static MessageDatabase instance;
	/**
	 * Stays -1 until setUserId runs, which maps to the file guest1.message.db.
	 */
	private static long currentUserId = -1;

	@Deprecated
	private static String defaultDbName = "unknown.message.db";

	/**
	 * Builds the helper lazily with whatever currentUserId holds at that moment; a later user
	 * change only takes effect through closeInstance followed by another getInstance.
	 */
	public static synchronized MessageDatabase getInstance(Context context) {
		if (instance == null)
			instance = new MessageDatabase(context);
		return instance;
	}

	/**
	 * Dropping the reference forces the next getInstance to open a fresh helper, possibly on a
	 * different file.
	 */
	public static synchronized void closeInstance() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	/**
	 * The file name is fixed here from currentUserId, so changing the id afterwards doesn't move
	 * an existing helper.
	 */
	public MessageDatabase(Context context) {
		super(context, getDbFileName(currentUserId), null, DB_VERSION);
	}

	/**
	 * The id must be stored before reopening, so the new instance opens the new user's file.
	 */
	public static void setUserId(long userId) {
		currentUserId = userId;
		closeInstance();
		getInstance(AppContext.getContext());
	}

	/**
	 * Closes the helper before renaming so no open connection points at the old file. It doesn't
	 * reopen, so the next getInstance uses whatever currentUserId then holds.
	 */
	public static void migrateDatabase(long oldUserId, long newUserId) {
		closeInstance();
		File oldDatabasePath = AppContext.getContext().getDatabasePath(getDbFileName(oldUserId));
		oldDatabasePath.renameTo(AppContext.getContext().getDatabasePath(getDbFileName(newUserId)));
	}

	/**
	 * Already holds the columns that upgrade steps 5 and 9 add, so fresh files need neither step.
	 */
	private static final String CREATE_USER_TABLE =
			"CREATE TABLE IF NOT EXISTS users( _id INTEGER PRIMARY KEY, "
			+ "platform_id TEXT, "
			+ "nickname TEXT, "
			+ "remark TEXT, "
			+ "avatar TEXT, "
			+ "phone_number TEXT, "
			+ "country_code TEXT, "
			+ "gender INTEGER, "
			+ "region TEXT, "
			+ "birthday INTEGER, "
			+ "update_time INTEGER, "
			+ "flag INTEGER, "
			+ "info TEXT, "
			+ "preferLevel INTEGER, "
			+ "nicknameLevel INTEGER, "
			+ "avatarLevel INTEGER, "
			+ "bioLevel INTEGER, "
			+ "backgroundLevel INTEGER, "
			+ "device_id TEXT, beyla_id TEXT)";

	private static final String CREATE_GROUP_TABLE =
			"CREATE TABLE IF NOT EXISTS groups( _id INTEGER PRIMARY KEY, "
					+ "name TEXT, "
					+ "avatar TEXT, "
					+ "type INTEGER, "
					+ "owner INTEGER, "
					+ "max INTEGER, "
					+ "create_time INTEGER, "
					+ "update_time INTEGER, "
					+ "info TEXT,"
					+ "flag INTEGER) ";

	/**
	 * Keyed by (_id, session_type), so the same _id can appear once per session type.
	 */
	private static final String CREATE_MSG_TABLE =
			"CREATE TABLE IF NOT EXISTS messages( _id INTEGER, "
			+ "sender_id INTEGER, "
			+ "receiver_id INTEGER, "
			+ "session_id INTEGER, "
			+ "send_type INTEGER, "
			+ "send_time INTEGER, "
			+ "type INTEGER, "
			+ "status INTEGER, "
			+ "session_type INTEGER, "
			+ "read_status INTEGER, "
			+ "content TEXT, "
			+ "attach_id INTEGER, "
			+ "attach_name TEXT, "
			+ "attach_thumb TEXT, "
			+ "attach_count INTEGER, "
			+ "attach_type INTEGER, "
			+ "attach_total INTEGER, "
			+ "attach_cur INTEGER, "
			+ "attach_state INTEGER, "
			+ "attach_reason INTEGER, "
			+ "extra TEXT, PRIMARY KEY (_id,session_type));";

	/**
	 * One row per group membership; the separate group_id index serves lookups by group alone.
	 */
	private static final String CREATE_RELATION_TABLE =
			"CREATE TABLE IF NOT EXISTS relation( " +
					"group_id INTEGER, " +
					"user_id INTEGER, " +
					"user_remark TEXT, " +
					"join_time INTEGER, " +
					"PRIMARY KEY (group_id,user_id));";

	private static final String CREATE_RELATION_INDEX = "CREATE INDEX IF NOT EXISTS group_id_index ON relation (group_id)";

	/**
	 * A message can own several files, told apart by file_index.
	 */
	private static final String CREATE_MSG_FILE_TABLE =
			"CREATE TABLE IF NOT EXISTS file( msg_id INTEGER, "
					+ "file_index INTEGER, "
					+ "type INTEGER, "
					+ "name TEXT, "
					+ "path TEXT, "
					+ "md5 TEXT, "
					+ "thumb TEXT, "
					+ "media_url TEXT, "
					+ "width INTEGER, "
					+ "height INTEGER, "
					+ "duration INTEGER, "
					+ "modify INTEGER, "
					+ "state INTEGER, "
					+ "reason INTEGER, "
					+ "total INTEGER, "
					+ "trans INTEGER, "
					+ "error INTEGER, "
					+ "stream_url TEXT, PRIMARY KEY (msg_id,file_index));";

	private static final String CREATE_SESSION_TABLE =
			"CREATE TABLE IF NOT EXISTS sessions( _id INTEGER PRIMARY KEY, "
			+ "session_type INTEGER, "
			+ "flag INTEGER, "
			+ "unread_num INTEGER, "
			+ "total_num INTEGER, "
			+ "last_msg_time INTEGER, "
			+ "last_msg TEXT)";

	private static final String CREATE_FRIEND_REQ_TABLE =
			"CREATE TABLE IF NOT EXISTS frd_req( _id INTEGER PRIMARY KEY, "
			+ "time INTEGER, "
			+ "type INTEGER, "
			+ "text TEXT)";

	private static final String CREATE_ADDRESS_BOOK_TABLE =
			"CREATE TABLE IF NOT EXISTS address_book( _id INTEGER PRIMARY KEY, "
			+ "uuid INTEGER, "
			+ "nickname TEXT, "
			+ "avatar TEXT, "
			+ "remark TEXT, "
			+ "status INTEGER, "
			+ "region TEXT, "
			+ "country_code TEXT, "
			+ "phone_number TEXT)";

	private static final String CREATE_POST_TABLE =
			"CREATE TABLE IF NOT EXISTS post( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "post_id INTEGER, "
					+ "msg_id INTEGER, "
					+ "org_post_id INTEGER, "
					+ "status INTEGER, "
					+ "desp TEXT, "
					+ "send_time INTEGER, "
					+ "change_cover TEXT, "
					+ "extra TEXT)";

	private static final String CREATE_FOLLOW_NOTICE_TABLE =
			"CREATE TABLE IF NOT EXISTS follow_notice( _id INTEGER, "
			+ "msg_id INTEGER, "
					+ "user_id INTEGER, "
					+ "user_avatar TEXT, "
					+ "user_name TEXT, "
					+ "timestamp INTEGER, "
					+ "read_status INTEGER, PRIMARY KEY (msg_id,user_id));";

	private static final String CREATE_POST_NOTICE_TABLE =
			"CREATE TABLE IF NOT EXISTS post_notice( _id INTEGER, "
					+ "msg_id INTEGER, "
					+ "user_id TEXT, "
					+ "user_avatar TEXT, "
					+ "user_name TEXT, "
					+ "post_id INTEGER, "
					+ "operation_count INTEGER, "
					+ "thumnail_url TEXT, "
					+ "post_notice_type INTEGER, "
					+ "timestamp INTEGER, "
					+ "read_status INTEGER, "
					+ "movie_name TEXT, PRIMARY KEY (msg_id,user_id));";

	private static final String CREATE_HISTORY_TABLE =
			"CREATE TABLE IF NOT EXISTS history( post_id INTEGER, "
					+ "type INTEGER, "
					+ "current_index INTEGER, "
					+ "sender TEXT, "
					+ "thumb TEXT, "
					+ "name TEXT, "
					+ "current_duration INTEGER, "
					+ "total_duration INTEGER, "
					+ "time INTEGER, "
					+ "extra TEXT, PRIMARY KEY (post_id,type,current_index));";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for existing files. Each new version
	 * needs a matching case there, and its schema must also be folded into the CREATE strings,
	 * because onCreate builds the latest schema directly.
	 */
	private static final int DB_VERSION = 9;

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.info("DB.MessageDatabase", "sqlite  onCreate");
		Logger.debug("DB.MessageDatabase", CREATE_USER_TABLE);
		db.execSQL(CREATE_USER_TABLE);
		db.execSQL(CREATE_GROUP_TABLE);
		db.execSQL(CREATE_RELATION_TABLE);
		db.execSQL(CREATE_RELATION_INDEX);
		db.execSQL(CREATE_MSG_TABLE);
		db.execSQL("CREATE INDEX IF NOT EXISTS session_id_index ON messages (session_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS type_index ON messages (type)");
		db.execSQL("CREATE INDEX IF NOT EXISTS status_index ON messages (status)");
		db.execSQL("CREATE INDEX IF NOT EXISTS attach_status_index ON messages (attach_state)");

		db.execSQL(CREATE_MSG_FILE_TABLE);
		db.execSQL("CREATE INDEX IF NOT EXISTS msg_index ON file (msg_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS file_status_index ON file (state)");
		db.execSQL("CREATE INDEX IF NOT EXISTS file_type_index ON file (type)");
		Logger.debug("DB.MessageDatabase", CREATE_MSG_FILE_TABLE);

		db.execSQL(CREATE_SESSION_TABLE);
		db.execSQL(CREATE_FRIEND_REQ_TABLE);
		db.execSQL(CREATE_ADDRESS_BOOK_TABLE);

		db.execSQL(CREATE_FOLLOW_NOTICE_TABLE);
		db.execSQL(CREATE_POST_NOTICE_TABLE);
		db.execSQL(CREATE_POST_TABLE);
		db.execSQL(CREATE_HISTORY_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.info("DB.MessageDatabase", "sqlite  onUpgrade");
		// Applies each step after oldVersion in order; for example, going from 4 to 9 runs cases
		// 5, 6, 7, 8 and 9.
		for (int i = oldVersion + 1; i <= newVersion; ++i) {
			try {
				switch (i) {
				case 2:
					db.execSQL("alter table messages add column extra text");
					break;
				case 3:
					db.execSQL(CREATE_FOLLOW_NOTICE_TABLE);
					db.execSQL(CREATE_POST_NOTICE_TABLE);
					break;
				case 4:
					db.execSQL(CREATE_POST_TABLE);
					break;
				case 5:
					db.execSQL("alter table users add column preferLevel integer");
					db.execSQL("alter table users add column nicknameLevel integer");
					db.execSQL("alter table users add column avatarLevel integer");
					db.execSQL("alter table users add column bioLevel integer");
					db.execSQL("alter table users add column backgroundLevel integer");
					// Seeds preferLevel 16 for the row whose _id equals the current user id, as
					// held when the upgrade runs.
					db.execSQL("update users set preferLevel = '16'where _id = '" + currentUserId + "'");
					break;
				case 6:
					db.execSQL("alter table file add column stream_url text");
					break;
				case 7:
					db.execSQL(CREATE_HISTORY_TABLE);
					break;
				case 8:
					// When the file started below version 3, step 3 has just created post_notice
					// from the current string, which already has movie_name, so adding the column
					// again would fail.
					if (oldVersion >= 3)
						db.execSQL("alter table post_notice add column movie_name text");
					break;
				case 9:
					db.execSQL("alter table users add column device_id text");
					db.execSQL("alter table users add column beyla_id text");
					break;
				}
			} catch (Exception e) {
				// A failed step rebuilds the users table, and the upgrade goes on with the next
				// step.
				db.execSQL("drop table if exists users");
				// The rebuilt table already has every version-9 users column, so any later users
				// step fails on its existing column and only rebuilds the still empty table.
				db.execSQL(CREATE_USER_TABLE);
				continue;
			}
		}
	}

	/**
	 * Empty, so a file written at a higher version keeps its schema rather than raising the base
	 * class's downgrade error.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Non-negative ids give "<id>.message.db", so 0 gives "0.message.db". Negative ids drop the
	 * sign behind a guest prefix, so -7 gives "guest7.message.db".
	 */
	public static String getDbFileName(long userId) {
		return (userId >= 0) ? (userId + ".message.db") : new StringBuilder("guest").append(-userId).append(".message.db").toString();
	}
}
