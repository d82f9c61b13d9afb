/*
 * Opens the share_zone.db SQLite file through one lazily built shared helper at schema version 17
 * and hands out data helpers bound to it. A fresh file gets my_sharezone and the ol_ tables in
 * their current shape, plus a trigger that caps search history. An older file is walked forward
 * through ShareZoneMigrations one version step at a time; if any step throws, every known table is
 * dropped and onCreate rebuilds an empty schema. A downgrade always drops and rebuilds, so it
 * keeps no rows.
 */
package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import app.share.ListingSource.Listing;

public class ShareZoneDatabase extends SQLiteOpenHelper {

	/**
	 * Volatile so a thread that sees it non-null also sees the fully built helper in the
	 * double-checked locking of getInstance.
	 */
	private static volatile ShareZoneDatabase instance;

	private LocalSharezoneHelper zoneDao;
	private SharezoneDbHolder channelDao;
	private OnlineItemDetailTrimmer itemDao;
	private RemoteDbHolder cardDao;
	private ChannelDbHolder momentDao;
	private PlaceholderShareConfig mediaDao;
	private OnlineDbHolder syncDao;
	private ShareDbHolder messageDao;
	private PublicDbHolder searchDao;

	/**
	 * The outer null check skips locking once the helper exists; the inner one stops two threads
	 * that both saw null from each building one.
	 */
	private static ShareZoneDatabase getInstance() {
		if (instance == null) {
			synchronized (ShareZoneDatabase.class) {
				if (instance == null) {
					// Version 17 is the schema version; onUpgrade has steps for old versions up to
					// 16, so raising it needs a new step there and matching tables in onCreate.
					instance = new ShareZoneDatabase(AppContext.getContext(), "share_zone.db", null, 17);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the zoneDao helper as a Listing, building the shared instance on first call; the
	 * other helpers have no public getter here.
	 */
	public static Listing getRepository() {
		return getInstance().zoneDao;
	}

	/**
	 * Private so getInstance is the only way in; SQLiteOpenHelper opens the file later and then
	 * calls onCreate, onUpgrade or onDowngrade.
	 */
	private ShareZoneDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		zoneDao = new LocalSharezoneHelper(this);
		channelDao = new SharezoneDbHolder(this);
		itemDao = new OnlineItemDetailTrimmer(this);
		cardDao = new RemoteDbHolder(this);
		momentDao = new ChannelDbHolder(this);
		mediaDao = new PlaceholderShareConfig();
		syncDao = new OnlineDbHolder(this);
		messageDao = new ShareDbHolder(this);
		searchDao = new PublicDbHolder(this);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets these run after the drops in onUpgrade or onDowngrade, or over a
		// partly built file, without failing on a table that is there. A SQLException stops the
		// remaining statements and leaves the schema partly built.
		try {
			// Holds the same 18 columns that ShareZoneColumns.COLUMNS names, though COLUMNS lists
			// file_path before file_size.
			db.execSQL("CREATE TABLE IF NOT EXISTS my_sharezone (_id INTEGER PRIMARY KEY,user_id TEXT,item_type TEXT,item_id TEXT,name TEXT,digest TEXT,file_size LONG,file_path TEXT,data1 TEXT,data2 TEXT,data3 TEXT,status INTEGER,sharetime LONG,data4 TEXT,data5 TEXT,media_id TEXT,media_type TEXT,media_tag TEXT );");
			db.execSQL("CREATE TABLE IF NOT EXISTS ol_channel_info (_id INTEGER PRIMARY KEY,type TEXT,version INTEGER,channels TEXT );");
			db.execSQL("CREATE TABLE IF NOT EXISTS ol_card (_id INTEGER PRIMARY KEY,id TEXT,type TEXT,item TEXT,card_type TEXT,card TEXT );");
			db.execSQL("CREATE TABLE IF NOT EXISTS ol_channel_item (_id INTEGER PRIMARY KEY,id TEXT,channel_type TEXT,channel_id TEXT,sub_channel_id TEXT,item TEXT );");
			db.execSQL("CREATE TABLE IF NOT EXISTS ol_item_detail (_id INTEGER PRIMARY KEY,id TEXT,item TEXT );");
			db.execSQL("CREATE TABLE IF NOT EXISTS ol_subject_item (_id INTEGER PRIMARY KEY,id TEXT,type TEXT,item_id TEXT,data TEXT );");
			db.execSQL("CREATE TABLE IF NOT EXISTS ol_payment_item (_id INTEGER PRIMARY KEY,user_id TEXT,item_id TEXT,item TEXT );");
			db.execSQL("CREATE TABLE IF NOT EXISTS ol_series_play (_id INTEGER PRIMARY KEY,id TEXT,item_type TEXT,item_id TEXT,item TEXT,update_time TEXT );");
			// item_id is NOT NULL UNIQUE, so a plain insert of an item_id already cached fails
			// with a constraint error.
			db.execSQL("CREATE TABLE IF NOT EXISTS ol_push_cache (_id INTEGER PRIMARY KEY,id TEXT,push_id TEXT,item_type TEXT,item_id TEXT NOT NULL UNIQUE,item_data TEXT,expire_time TEXT,update_time TEXT );");
			db.execSQL("CREATE TABLE IF NOT EXISTS ol_search_trending (_id INTEGER PRIMARY KEY,id TEXT NOT NULL UNIQUE,item TEXT);");
			// The unique id rejects a second row for the same entry. With five rows of _id 1 to 5,
			// the trigger after the fifth insert orders them 5, 4, 3, 2, 1, skips four and deletes
			// the row with _id 1.
			db.execSQL("CREATE TABLE IF NOT EXISTS ol_search_history (_id INTEGER PRIMARY KEY,id TEXT NOT NULL UNIQUE,item TEXT,update_time TEXT);");
			// keeps only the four newest search history entries
			db.execSQL("CREATE TRIGGER IF NOT EXISTS remove_search_history_trigger AFTER INSERT ON ol_search_history BEGIN  DELETE FROM ol_search_history WHERE (SELECT count(*) FROM ol_search_history) > 4 AND id IN (SELECT id FROM ol_search_history ORDER BY _id DESC LIMIT (SELECT count(id) FROM ol_search_history) OFFSET 4); END;");
		} catch (SQLException e) {
			// Errors are only logged, so the open still succeeds and a missing table shows up
			// later as a query failure.
			Logger.logException("ShareZoneStore", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The outer try catches a SQLException thrown by the drops or onCreate in the recovery
		// path below; it is logged and the upgrade ends with whatever tables remain.
		try {
			try {
				// Steps are cumulative, not else-if: each runs when oldVersion is at or below its
				// number, in order. From version 14, addPushExpire, createSearchTables and
				// dropSubscription run. Later steps depend on earlier ones, as addCardColumns
				// alters tables made at steps 6 and 8.
				if (oldVersion <= 1) {
					ShareZoneMigrations.createLegacyTables(db);
				}
				if (oldVersion <= 2) {
					ShareZoneMigrations.createFollowTables(db);
				}
				if (oldVersion <= 3) {
					ShareZoneMigrations.addThumbnailDigest(db);
				}
				if (oldVersion <= 4) {
					ShareZoneMigrations.rebuildMessageSession(db);
				}
				if (oldVersion <= 5) {
					ShareZoneMigrations.addThumbUrl(db);
				}
				if (oldVersion <= 6) {
					ShareZoneMigrations.createChannelTables(db);
				}
				if (oldVersion <= 7) {
					ShareZoneMigrations.rebuildChannelItem(db);
				}
				if (oldVersion <= 8) {
					ShareZoneMigrations.createSubjectTables(db);
				}
				if (oldVersion <= 9) {
					ShareZoneMigrations.dropSyncTables(db);
				}
				if (oldVersion <= 10) {
					ShareZoneMigrations.addCardColumns(db);
				}
				if (oldVersion <= 11) {
					ShareZoneMigrations.createSeriesPlay(db);
				}
				if (oldVersion <= 12) {
					ShareZoneMigrations.addSeriesItem(db);
				}
				if (oldVersion <= 13) {
					ShareZoneMigrations.createPushCache(db);
				}
				if (oldVersion <= 14) {
					ShareZoneMigrations.addPushExpire(db);
				}
				if (oldVersion <= 15) {
					ShareZoneMigrations.createSearchTables(db);
				}
				if (oldVersion <= 16) {
					ShareZoneMigrations.dropSubscription(db);
				}
			} catch (Exception e) {
				// Any Exception from a step, such as an ALTER on an absent table or an existing
				// column, lands here, and the rebuild that follows discards all rows.
				Logger.logWithException("ShareZoneStore", "Database upgrade failed", e);
				// upgrade failed: drop all tables and rebuild
				db.execSQL("drop table if exists my_sharezone");
				db.execSQL("drop table if exists my_sz_sync");
				db.execSQL("drop table if exists sz_dynamic");
				db.execSQL("drop table if exists sz_message_session");
				db.execSQL("drop table if exists sz_message");
				db.execSQL("drop table if exists sz_like");
				db.execSQL("drop table if exists sz_profile");
				db.execSQL("drop table if exists sz_pending_sync");
				db.execSQL("drop table if exists sz_followings");
				db.execSQL("drop table if exists sz_followers");
				db.execSQL("drop table if exists sz_moments");
				db.execSQL("drop table if exists sz_my_create_moments");
				db.execSQL("drop table if exists sz_friend_moments");
				db.execSQL("drop table if exists sz_moment_detail");
				db.execSQL("drop table if exists sz_friend_sz");
				db.execSQL("drop table if exists sz_moments_beliked");
				db.execSQL("drop table if exists sz_thumbnail_sync");
				db.execSQL("drop table if exists sz_ilike_sync");
				db.execSQL("drop table if exists sz_media");
				db.execSQL("drop table if exists sz_media_still");
				db.execSQL("drop table if exists sz_rcmd");
				db.execSQL("drop table if exists ol_channel_info");
				db.execSQL("drop table if exists ol_card");
				db.execSQL("drop table if exists ol_channel_item");
				db.execSQL("drop table if exists ol_item_detail");
				db.execSQL("drop table if exists ol_subscription");
				db.execSQL("drop table if exists ol_subject_item");
				db.execSQL("drop table if exists ol_payment_item");
				db.execSQL("drop table if exists ol_series_play");
				db.execSQL("drop table if exists ol_push_cache");
				db.execSQL("drop table if exists ol_search_trending");
				db.execSQL("drop table if exists ol_search_history");
				// Rebuilds the current schema on the emptied file, as on a fresh install.
				onCreate(db);
			}
		} catch (SQLException e) {
			Logger.logException("ShareZoneStore", e);
		}
	}

	@SuppressLint("Override")
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Drops the same tables as the upgrade recovery path, each with IF EXISTS, so any
			// older or newer layout ends empty before onCreate.
			db.execSQL("drop table if exists my_sharezone");
			db.execSQL("drop table if exists my_sz_sync");
			db.execSQL("drop table if exists sz_dynamic");
			db.execSQL("drop table if exists sz_message_session");
			db.execSQL("drop table if exists sz_message");
			db.execSQL("drop table if exists sz_like");
			db.execSQL("drop table if exists sz_profile");
			db.execSQL("drop table if exists sz_pending_sync");
			db.execSQL("drop table if exists sz_followings");
			db.execSQL("drop table if exists sz_followers");
			db.execSQL("drop table if exists sz_moments");
			db.execSQL("drop table if exists sz_my_create_moments");
			db.execSQL("drop table if exists sz_friend_moments");
			db.execSQL("drop table if exists sz_moment_detail");
			db.execSQL("drop table if exists sz_friend_sz");
			db.execSQL("drop table if exists sz_moments_beliked");
			db.execSQL("drop table if exists sz_thumbnail_sync");
			db.execSQL("drop table if exists sz_ilike_sync");
			db.execSQL("drop table if exists sz_media");
			db.execSQL("drop table if exists sz_media_still");
			db.execSQL("drop table if exists sz_rcmd");
			db.execSQL("drop table if exists ol_channel_info");
			db.execSQL("drop table if exists ol_card");
			db.execSQL("drop table if exists ol_channel_item");
			db.execSQL("drop table if exists ol_item_detail");
			db.execSQL("drop table if exists ol_subscription");
			db.execSQL("drop table if exists ol_subject_item");
			db.execSQL("drop table if exists ol_payment_item");
			db.execSQL("drop table if exists ol_series_play");
			db.execSQL("drop table if exists ol_push_cache");
			db.execSQL("drop table if exists ol_search_trending");
			db.execSQL("drop table if exists ol_search_history");

			// Only a SQLiteException is caught, and it is logged at debug level; other exceptions
			// reach the caller that opened the database.
			onCreate(db);
		} catch (SQLiteException e) {
			Logger.d("ShareZoneStore", "onDowngrade Exception = " + e.toString());
		}
	}

	/**
	 * A SQLiteException raised while closing is logged rather than thrown.
	 */
	@Override
	public void close() {
		try {
			super.close();
			SQLiteDatabase db = getWritableDatabase();
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (SQLiteException e) {
			Logger.logException("ShareZoneStore", e);
		}
	}
}
