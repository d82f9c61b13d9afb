/*
 * Holds the schema steps that ShareZoneDatabase.onUpgrade runs in version order, each moving the
 * file from one schema version to the next with raw SQL. Steps create tables, add columns with
 * ALTER TABLE ADD, copy a table through a rename to change column names, or drop tables later
 * versions no longer use. Nothing is caught here: the first failing statement throws, the rest of
 * the step is skipped, and onUpgrade then drops everything and rebuilds. Many steps rely on tables
 * made by an earlier step, so the order of calls in onUpgrade matters.
 */
package app.share;

import android.database.sqlite.SQLiteDatabase;

class ShareZoneMigrations {

	/**
	 * Step for version 1 or below. my_sharezone is not created here or in any later step, yet
	 * rebuildMessageSession alters it, so a file this old needs that table already or that step
	 * throws and onUpgrade rebuilds.
	 */
	static void createLegacyTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS my_sz_sync (_id INTEGER PRIMARY KEY,type TEXT,local_id TEXT,cloud_id TEXT,digest TEXT,thumbnail TEXT,sync_status INTEGER,sync_time LONG )");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_dynamic (_id INTEGER PRIMARY KEY,my_user_id TEXT, user_id TEXT,user_sz_id TEXT, user_nickname TEXT, user_avatar TEXT, edit_type TEXT, app_count INTEGER, music_count INTEGER, video_count INTEGER, thumb_items TEXT, zone_opened INTEGER, update_timestamp LONG, unread_state INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_like (_id INTEGER PRIMARY KEY,my_user_id TEXT, liked_id TEXT NOT NULL UNIQUE,user_id TEXT, user_nickname TEXT,user_avatar TEXT,update_timestamp LONG, items_str TEXT, items_count INTEGER, unread_state INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_pending_sync (_id INTEGER PRIMARY KEY,my_user_id TEXT,user_id TEXT, sync_data TEXT, sync_type INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_message_session (_id INTEGER PRIMARY KEY,my_user_id TEXT,user_id TEXT,user_nickname TEXT,user_avatar TEXT,last_msg_abs TEXT,last_msg_id TEXT,last_msg_time LONG,unread_count INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_message (_id INTEGER PRIMARY KEY,session_id INTEGER,msg_id TEXT NOT NULL UNIQUE,local_id TEXT,msg_type TEXT,msg_content TEXT,update_timestamp LONG, send_status INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_profile (_id INTEGER PRIMARY KEY, user_id TEXT,user_sz_id TEXT,item_type TEXT,item_id TEXT,name TEXT,digest TEXT,file_size LONG, thumbnail TEXT, data1 TEXT,data2 TEXT,data3 TEXT,update_timestamp LONG,data4 TEXT,data5 TEXT );");
	}

	/**
	 * Step for version 2 or below; the ALTER near the end needs sz_message_session from
	 * createLegacyTables, or it throws.
	 */
	static void createFollowTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_followings (_id INTEGER PRIMARY KEY,user_id TEXT, user_role TEXT, friend_id TEXT,device_id TEXT, relation_ship INTEGER, nickname TEXT, avator TEXT, app_count INTEGER,music_count INTEGER, video_count INTEGER, moment_count INTEGER, following_cnt INTEGER, follower_cnt INTEGER, zone_opened TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_followers (_id INTEGER PRIMARY KEY,user_id TEXT, user_role TEXT, friend_id TEXT,device_id TEXT, relation_ship INTEGER, nickname TEXT, avator TEXT, app_count INTEGER,music_count INTEGER, video_count INTEGER, moment_count INTEGER, following_cnt INTEGER, follower_cnt INTEGER, zone_opened TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_moments (_id INTEGER PRIMARY KEY, moment_id TEXT, user_id TEXT, user_role TEXT, type TEXT,nickname TEXT,avator TEXT, likes_cnt INTEGER, like INTEGER,items_cnt INTEGER, timestamp LONG,text TEXT,items TEXT, peer_user_id TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_my_create_moments (_id INTEGER PRIMARY KEY,commit_id TEXT, type TEXT,text TEXT, items TEXT, peer_user_id TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_friend_moments (_id INTEGER PRIMARY KEY, moment_id TEXT, user_id TEXT, user_role TEXT, type TEXT,nickname TEXT,avator TEXT, likes_cnt INTEGER, like INTEGER,items_cnt INTEGER, timestamp LONG,text TEXT,items TEXT, peer_user_id TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_moment_detail (_id INTEGER PRIMARY KEY, moment_id TEXT, user_id TEXT, user_role TEXT, type TEXT,nickname TEXT,avator TEXT, likes_cnt INTEGER, like INTEGER,items_cnt INTEGER, timestamp LONG,text TEXT,items TEXT, peer_user_id TEXT )");
		// cloud_sz_id has no declared type, which SQLite accepts.
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_friend_sz (_id INTEGER PRIMARY KEY,user_id TEXT, user_role TEXT, item_type TEXT,item_id TEXT, cloud_sz_id, name TEXT, file_path TEXT, file_size LONG, digest TEXT, data1 TEXT, data2 TEXT, data3 TEXT, status INTEGER, sharetime LONG, data4 TEXT, data5 TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_moments_beliked (_id INTEGER PRIMARY KEY,user_id TEXT, user_role TEXT, like_id TEXT,moment_id TEXT, type TEXT, nickname TEXT, avator TEXT, items_cnt INTEGER, timestamp LONG, text TEXT, items TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_thumbnail_sync (_id INTEGER PRIMARY KEY,type TEXT, item_id TEXT,url TEXT, status INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_ilike_sync (_id INTEGER PRIMARY KEY,moment_id TEXT, i_like INTEGER,sync_status INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_rcmd (_id INTEGER PRIMARY KEY,item_id TEXT, item_type TEXT, black INTEGER)");

		db.execSQL("alter table sz_message_session add user_role TEXT");
		// These four tables made by createLegacyTables are dropped again, so an upgrade from
		// version 1 creates and then discards them.
		db.execSQL("drop table if exists sz_dynamic");
		db.execSQL("drop table if exists sz_like");
		db.execSQL("drop table if exists sz_pending_sync");
		db.execSQL("drop table if exists sz_profile");
	}

	/**
	 * Step for version 3 or below; needs sz_thumbnail_sync from createFollowTables.
	 */
	static void addThumbnailDigest(SQLiteDatabase db) {
		db.execSQL("alter table sz_thumbnail_sync add digest TEXT");
	}

	/**
	 * Step for version 4 or below. Column names change by copying: the old table is renamed, a new
	 * one is made with nickname and avator, rows are copied, then the old one is dropped.
	 */
	static void rebuildMessageSession(SQLiteDatabase db) {
		db.execSQL("alter table sz_message_session rename to sz_message_session_obsolete");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_message_session (_id INTEGER PRIMARY KEY,my_user_id TEXT,user_id TEXT,nickname TEXT,avator TEXT,user_role TEXT,last_msg_abs TEXT,last_msg_id TEXT,last_msg_time LONG,unread_count INTEGER);");
		// Columns pair by position, so user_nickname goes to nickname and user_avatar to avator
		// while the rest keep their names; _id is left out, so SQLite assigns _id to copied rows.
		db.execSQL(new StringBuilder().append("insert into sz_message_session(")
				.append("my_user_id,user_id,nickname,avator,user_role,last_msg_abs,last_msg_id,last_msg_time,unread_count")
				.append(") select ")
				.append("my_user_id,user_id,user_nickname,user_avatar,user_role,last_msg_abs,last_msg_id,last_msg_time,unread_count")
				.append(" from sz_message_session_obsolete").toString());
		db.execSQL("drop table if exists sz_message_session_obsolete");

		db.execSQL("CREATE TABLE IF NOT EXISTS sz_media (_id INTEGER PRIMARY KEY,media_id TEXT, media_type TEXT, media_info TEXT, timestamp LONG)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sz_media_still (_id INTEGER PRIMARY KEY,media_id TEXT, media_type TEXT, media_stills TEXT, timestamp LONG)");

		db.execSQL("alter table sz_moments add description TEXT");
		db.execSQL("alter table sz_moments add tags TEXT");
		db.execSQL("alter table sz_followings add description TEXT");
		db.execSQL("alter table sz_followings add tags TEXT");
		db.execSQL("alter table sz_followers add description TEXT");
		db.execSQL("alter table sz_followers add tags TEXT");
		db.execSQL("alter table sz_friend_moments add description TEXT");
		db.execSQL("alter table sz_friend_moments add tags TEXT");
		db.execSQL("alter table sz_moment_detail add description TEXT");
		db.execSQL("alter table sz_moment_detail add tags TEXT");
		db.execSQL("alter table sz_moments_beliked add description TEXT");
		db.execSQL("alter table sz_moments_beliked add tags TEXT");
		// These run on the rebuilt sz_message_session, after the copy, so the new table gets
		// description and tags.
		db.execSQL("alter table sz_message_session add description TEXT");
		db.execSQL("alter table sz_message_session add tags TEXT");

		// ALTER ADD throws if my_sharezone is absent or already has the column, which sends
		// onUpgrade into its drop-and-rebuild path.
		db.execSQL("alter table my_sharezone add media_id TEXT");
		db.execSQL("alter table my_sharezone add media_type TEXT");
		db.execSQL("alter table my_sharezone add media_tag TEXT");
		db.execSQL("alter table sz_friend_sz add media_id TEXT");
		db.execSQL("alter table sz_friend_sz add media_type TEXT");
		db.execSQL("alter table sz_friend_sz add media_tag TEXT");
		db.execSQL("alter table sz_friend_sz add media_link TEXT");
	}

	/**
	 * Step for version 5 or below; needs sz_friend_sz from createFollowTables.
	 */
	static void addThumbUrl(SQLiteDatabase db) {
		db.execSQL("alter table sz_friend_sz add thumb_url TEXT");
	}

	/**
	 * Step for version 6 or below: first shape of the ol_ tables; ol_card here lacks item and
	 * card_type, which addCardColumns adds.
	 */
	static void createChannelTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_channel_info (_id INTEGER PRIMARY KEY,type TEXT, version INTEGER, channels TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_card (_id INTEGER PRIMARY KEY,id TEXT, type TEXT, card TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_channel_item (_id INTEGER PRIMARY KEY,id TEXT, type TEXT, channel_id TEXT, sub_channel_id TEXT, item TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_item_detail (_id INTEGER PRIMARY KEY,id TEXT, item TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_subscription (_id INTEGER PRIMARY KEY,id TEXT, type TEXT, item TEXT)");
	}

	/**
	 * Step for version 7 or below: drops ol_channel_item with its rows and recreates it with
	 * channel_type in place of type, the shape onCreate uses.
	 */
	static void rebuildChannelItem(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS ol_channel_item");
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_channel_item (_id INTEGER PRIMARY KEY,id TEXT, channel_type TEXT, channel_id TEXT, sub_channel_id TEXT, item TEXT)");
	}

	/**
	 * Step for version 8 or below; ol_subject_item and ol_payment_item get item_id later from
	 * addCardColumns.
	 */
	static void createSubjectTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_subject_item (_id INTEGER PRIMARY KEY,id TEXT, type TEXT, data TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_payment_item (_id INTEGER PRIMARY KEY,user_id TEXT, item TEXT)");
	}

	/**
	 * Step for version 9 or below: drops my_sz_sync and fourteen sz_ tables; sz_message, made in
	 * createLegacyTables, is not dropped here.
	 */
	static void dropSyncTables(SQLiteDatabase db) {
		db.execSQL("drop table if exists my_sz_sync");
		db.execSQL("drop table if exists sz_followings");
		db.execSQL("drop table if exists sz_followers");
		db.execSQL("drop table if exists sz_friend_sz");
		db.execSQL("drop table if exists sz_my_create_moments");
		db.execSQL("drop table if exists sz_moments");
		db.execSQL("drop table if exists sz_friend_moments");
		db.execSQL("drop table if exists sz_moment_detail");
		db.execSQL("drop table if exists sz_moments_beliked");
		db.execSQL("drop table if exists sz_ilike_sync");
		db.execSQL("drop table if exists sz_message_session");
		db.execSQL("drop table if exists sz_thumbnail_sync");
		db.execSQL("drop table if exists sz_media");
		db.execSQL("drop table if exists sz_media_still");
		db.execSQL("drop table if exists sz_rcmd");
	}

	/**
	 * Step for version 10 or below. The last two ALTERs add item_id with no declared type, which
	 * SQLite accepts; onCreate declares it TEXT.
	 */
	static void addCardColumns(SQLiteDatabase db) {
		db.execSQL("alter table ol_card add item TEXT");
		db.execSQL("alter table ol_card add card_type TEXT");
		db.execSQL("alter table ol_subject_item add item_id");
		db.execSQL("alter table ol_payment_item add item_id");
	}

	/**
	 * Step for version 11 or below; the item column comes from addSeriesItem, the next step.
	 */
	static void createSeriesPlay(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_series_play (_id INTEGER PRIMARY KEY,id TEXT, item_type TEXT, item_id TEXT, update_time TEXT)");
	}

	static void addSeriesItem(SQLiteDatabase db) {
		db.execSQL("alter table ol_series_play add item TEXT");
	}

	/**
	 * Step for version 13 or below; item_id is NOT NULL UNIQUE as in onCreate, and expire_time
	 * comes from addPushExpire.
	 */
	static void createPushCache(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_push_cache (_id INTEGER PRIMARY KEY,id TEXT, push_id TEXT, item_type TEXT, item_id TEXT NOT NULL UNIQUE, item_data TEXT, update_time TEXT)");
	}

	static void addPushExpire(SQLiteDatabase db) {
		db.execSQL("alter table ol_push_cache add expire_time TEXT");
	}

	/**
	 * Step for version 15 or below. Only the tables are made here; remove_search_history_trigger,
	 * which caps history rows, is created only in onCreate.
	 */
	static void createSearchTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_search_trending (_id INTEGER PRIMARY KEY,id TEXT NOT NULL UNIQUE,item TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS ol_search_history (_id INTEGER PRIMARY KEY,id TEXT NOT NULL UNIQUE,item TEXT,update_time TEXT);");
	}

	/**
	 * Step for version 16 or below, the last one: ol_subscription from createChannelTables has no
	 * counterpart in onCreate.
	 */
	static void dropSubscription(SQLiteDatabase db) {
		db.execSQL("drop table if exists ol_subscription");
	}
}
