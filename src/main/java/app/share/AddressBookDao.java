/*
 * Reads and writes rows of the address_book table through a shared SQLiteOpenHelper, converting
 * each row to and from an AddressBookEntry. Reads go through fromCursor and writes through
 * toContentValues, so the two must agree on the eight column names. Single-row lookups use the
 * uuid column, while updates and existence checks use phone_number. Each method catches its own
 * database errors, logs them and returns an empty or default result rather than throwing.
 */
package app.share;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AddressBookDao {

	/**
	 * Shared WHERE clauses with one "?" placeholder, filled from a one-element argument array by
	 * the lookups below.
	 */
	private static final String phoneNumberSelection = StringFormatter.format("%s = ?", new Object[] { "phone_number" });
	private static final String uuidSelection = StringFormatter.format("%s = ?", new Object[] { "uuid" });

	public AddressBookDao(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Returns every row, newest _id first. If the query or a row mapping throws, the error is
	 * logged and the rows read so far are returned, so the list is never null but may be empty or
	 * partial.
	 */
	public List<AddressBookEntry> getAll() {
		List<AddressBookEntry> entries = new ArrayList<AddressBookEntry>();
		Cursor cursor = null;
		try {
			cursor = dbHelper.getReadableDatabase()
					.query(tableName, null, null,
							null, null, null, "_id desc");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					AddressBookEntry entry = this.fromCursor(cursor);
					entries.add(entry);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error("DB.AddrBookDBHelper", "getFrdReqMessages error, " + e);
		} finally {
			// Runs on every path, including when the query threw and cursor is still null.
			StringUtils.closeCursor(cursor);
		}
		return entries;
	}

	/**
	 * New rows get their _id from SQLite because toContentValues never sets it; a failed insert is
	 * only logged.
	 */
	public void insert2(AddressBookEntry entry) {
		ContentValues values = toContentValues(entry);

		try {
			dbHelper.getWritableDatabase().insert(tableName, null, values);
		} catch (SQLiteException exc) {
			exc.printStackTrace();
			Logger.error("DB.AddrBookDBHelper", "insert FriendReq error, " + exc);
		}
	}

	/**
	 * Yields only the first matching row, or null when no row matches or the query fails.
	 */
	public AddressBookEntry getByUuid(long uuid) {
		Cursor cursor = null;
		AddressBookEntry entry = null;
		try {
			String[] args = new String[] { String.valueOf(uuid) };
			cursor = dbHelper.getReadableDatabase()
					.query(tableName, null, uuidSelection, args, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				entry = fromCursor(cursor);
			}
		} catch (Exception e) {
			Logger.error("DB.AddrBookDBHelper", "query FriendReq error, " + e);
		} finally {
			StringUtils.closeCursor(cursor);
		}
		return entry;
	}

	/**
	 * Matches by phone number, so every row sharing entry's phone number is overwritten with all
	 * of entry's fields, uuid included; when no row matches, nothing is written and nothing is
	 * reported.
	 */
	public void update2(AddressBookEntry entry) {
		String[] args = new String[] { String.valueOf(entry.phoneNumber) };
		ContentValues values = toContentValues(entry);

		try {
			dbHelper.getWritableDatabase().update(tableName, values, phoneNumberSelection, args);
		} catch (SQLiteException exc) {
			Logger.error("DB.AddrBookDBHelper", "update FriendReq error, " + exc);
		}
	}

	/**
	 * True as soon as one row matches; a query failure is logged and reads as false.
	 */
	public boolean existsByPhone(String contactPhoneNumber) {
		Cursor cursor = null;
		try {
			String[] args = new String[] { contactPhoneNumber };
			cursor = dbHelper.getReadableDatabase()
					.query(tableName, null, phoneNumberSelection,
							args, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			Logger.error("DB.AddrBookDBHelper", "query ChatMessage error, " + e);
		} finally {
			StringUtils.closeCursor(cursor);
		}

		return false;
	}

	private ContentValues toContentValues(AddressBookEntry entry) {
		ContentValues values = new ContentValues();
		values.put("uuid", entry.uuid);
		values.put("nickname", entry.getNickname());
		values.put("remark", entry.getRemark());
		values.put("phone_number", entry.phoneNumber);
		values.put("country_code", entry.countryCode);
		values.put("status", entry.status);
		values.put("region", entry.region);
		values.put("avatar", entry.getAvatar());
		return values;
	}

	/**
	 * Looks each column up by name, so the mapping doesn't depend on column order; it needs the
	 * cursor on a valid row and all eight columns in the projection, as the null projections above
	 * give.
	 */
	private AddressBookEntry fromCursor(Cursor cursor) {
		AddressBookEntry entry = new AddressBookEntry();
		long uuid = cursor.getLong(cursor.getColumnIndex("uuid"));
		String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
		String remark = cursor.getString(cursor.getColumnIndex("remark"));
		String phone = cursor.getString(cursor.getColumnIndex("phone_number"));
		String country = cursor.getString(cursor.getColumnIndex("country_code"));
		String region = cursor.getString(cursor.getColumnIndex("region"));
		String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
		int status = cursor.getInt(cursor.getColumnIndex("status"));

		entry.uuid = uuid;
		entry.phoneNumber = phone;
		entry.setRemark(remark);
		entry.setNickname(nickname);
		entry.status = status;
		entry.region = region;
		entry.setAvatar(avatar);
		entry.countryCode = country;

		return entry;
	}

	private SQLiteOpenHelper dbHelper;
	private String tableName = "address_book";
}
