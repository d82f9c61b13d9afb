/*
 * Keeps an in-memory map of user profiles keyed by uuid, backed by a UserDbHelper, and tells
 * registered listeners when the friend list changes. The single instance loads every stored
 * profile on first use. Lookups then read the map first and fall back to the database, caching
 * what they find. Most mutating methods update the map and write the same object to the database,
 * and the friend-list changes then notify listeners. Every public method is synchronized on the
 * instance, so listeners run while that lock is held.
 */
package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatContactCache {
    private static ChatContactCache instance;
    private RecordComparator sortComparator = new RecordComparator();
    private final HashSet<RecordListener> listeners = new HashSet<RecordListener>();
    private final HashSet<RecordTag> tags = new HashSet<RecordTag>();
    private UserDbHelper database;
    /**
     * Every profile currently cached, keyed by uuid; filled by load and by the database fallback
     * in getRecord.
     */
    private final Map<Long, UserProfile> recordsById = new ConcurrentHashMap();
    /**
     * Profiles whose uuid is zero or negative, as found by load; getPinnedRecords returns its
     * values.
     */
    private final Map<Long, UserProfile> localRecords = new ConcurrentHashMap();

    // 私有构造函数
    private ChatContactCache() {
    }

    // 使用当前类名作为锁
    public static synchronized ChatContactCache getInstance() {
        // The first caller pays for reading every stored profile while holding the class lock.
        if (instance == null) {
            instance = new ChatContactCache();
            instance.load();
        }
        return instance;
    }

    /**
     * Checks memory only, so a profile stored only in the database reports false here while
     * getRecord would still find it.
     */
    public synchronized boolean containsRecord(long uuid) {
        return recordsById.get(uuid) != null;
    }

    public synchronized UserProfile getRecord(long uuid) {
        UserProfile record = recordsById.get(uuid);
        if (record != null) {
            return record;
        }
        // A miss in memory falls through to the database, and a hit is cached so the next call is
        // answered from the map. An id found nowhere returns null and is not remembered, so each
        // such call queries the database again.
        record = database.getUserById2(uuid);
        if (record != null) {
            recordsById.put(uuid, record);
        }
        return record;
    }

    /**
     * Returns true only when the profile was new to both memory and the database and has now been
     * stored. If the database already holds the uuid, the stored row wins: it is cached and the
     * input is dropped.
     */
    public synchronized boolean addRecordIfAbsent(UserProfile inputRecord) {
        if (inputRecord == null) {
            return false;
        }
        UserProfile memRecord = recordsById.get(inputRecord.uuid);
        if (memRecord != null) {
            return false;
        }
        // 第二次找，防止记录不一致
        UserProfile dbRecord = database.getUserById2(inputRecord.uuid);
        if (dbRecord != null) {
            recordsById.put(inputRecord.uuid, dbRecord);
            return false;
        }
        recordsById.put(inputRecord.uuid, inputRecord);
        database.insertUser(inputRecord);
        return true;
    }

    /**
     * Writes only to the database, as an update or an insert depending on whether the uuid is
     * stored; the in-memory maps keep whatever they held.
     */
    public synchronized void saveRecord(UserProfile profile) {
        // profile may be null
        if (profile == null) {
            return;
        }
        if (database.hasUser(profile.uuid)) {
            database.updateUser(profile);
        } else {
            database.insertUser(profile);
        }
    }

    /**
     * Swaps the entry kept under a local id for the given profile: the local id is purged from
     * both maps and the database first, then the profile is cached and written under its own uuid.
     * The profile is not put into localRecords.
     */
    public synchronized void replaceRecord(UserProfile profile, long localId) {
        // profile may be null
        if (profile == null) {
            return;
        }
        localRecords.remove(localId);
        recordsById.remove(localId);
        database.removeUser(localId);
        recordsById.put(profile.uuid, profile);
        if (database.hasUser(profile.uuid)) {
            database.updateUser(profile);
        } else {
            database.insertUser(profile);
        }
    }

    /**
     * Removes the uuid from both maps and the database; no listener is told.
     */
    public synchronized void removeRecord(long uuid) {
        this.recordsById.remove(uuid);
        this.localRecords.remove(uuid);
        database.removeUser(uuid);
    }

    /**
     * Builds a new database helper and caches every stored profile. Example: uuids 42 and -3 both
     * land in recordsById, and only -3 also lands in localRecords.
     */
    private void load() {
        database = new UserDbHelper(MessageDatabase.getInstance(AppContext.get()));
        List<UserProfile> records = database.getAllUsers2();
        for (UserProfile item : records) {
            recordsById.put(item.uuid, item);

            if (item.uuid <= 0) {
                localRecords.put(item.uuid, item);
            }
        }
    }

    /**
     * Drops the helper and the cached map; load must follow, since every database access goes
     * through the helper.
     */
    private void unload() {
        database = null;
        recordsById.clear();
    }

    /**
     * Rebuilds the cache from the database and then sends REFRESH with a null record.
     */
    public synchronized void reload() {
        unload();
        load();
        this.notifyListeners(RecordListener.ChangeType.REFRESH, null);
    }

    /**
     * Runs the same three steps as reload.
     */
    public synchronized void reloadAll() {
        unload();
        load();
        this.notifyListeners(RecordListener.ChangeType.REFRESH, null);
    }

    public synchronized void addListener(RecordListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(RecordListener listener) {
        listeners.remove(listener);
    }

    /**
     * Builds a new list of profiles that are friends and not blacklisted, sorted by
     * RecordComparator.
     */
    public synchronized List<UserProfile> getVisibleRecords() {
        List<UserProfile> records = new ArrayList();
        for (UserProfile record : recordsById.values()) {
            if (record.isMyFriend && !record.onMyBlacklist) {
                records.add(record);
            }
        }
        Collections.sort(records, sortComparator);
        return records;
    }

    /**
     * Marks a profile as a friend; input without a nickname is ignored. When the uuid is already
     * known, the input's fields are merged into the existing object, which is then the one cached,
     * written and sent with INSERT. The input's own isMyFriend is set as well.
     */
    public synchronized void insertRecord(final UserProfile record) {
        if (record == null) {
            return;
        }
        if (!record.hasNickname()) {
            return;
        }

        // 更新 override record
        UserProfile overrideRecord = this.getRecord(record.uuid);
        if (overrideRecord == null) {
            overrideRecord = record;
        } else {
            // if exists record, use it and update important fields
            overrideRecord.mergeFrom(record);
        }
        overrideRecord.isMyFriend = true;
        record.isMyFriend = true;
        recordsById.put(record.uuid, overrideRecord);
        // Chooses update or insert by whether a row exists for the uuid, since getRecord may have
        // answered from memory.
        if (database.getUserById2(record.uuid) != null) {
            database.updateUser(overrideRecord);
        } else {
            database.insertUser(overrideRecord);
        }
        // 通知监听器
        notifyListeners(RecordListener.ChangeType.INSERT, overrideRecord);
    }

    /**
     * Unmarks a friend and clears its remark under the same merge rules as insertRecord. The
     * DELETE event carries the caller's record, not the merged object.
     */
    public synchronized void deleteRecord(final UserProfile record) {
        if (record == null) {
            return;
        }
        if (!record.hasNickname()) {
            return;
        }

        // 更新 override record
        UserProfile overrideRecord = this.getRecord(record.uuid);
        if (overrideRecord == null) {
            overrideRecord = record;
        } else {
            // if exists record, use it and update important fields
            overrideRecord.mergeFrom(record);
        }
        overrideRecord.isMyFriend = false;
        overrideRecord.setRemark("");
        recordsById.put(record.uuid, overrideRecord);
        if (database.getUserById2(record.uuid) != null) {
            database.updateUser(overrideRecord);
        } else {
            database.insertUser(overrideRecord);
        }
        // 通知监听器
        notifyListeners(RecordListener.ChangeType.DELETE, record);
    }

    /**
     * Each profile in the batch gets updateTime 0 and isMyFriend true; new uuids are inserted,
     * known ones are merged into the cached object and updated. Listeners get a single REFRESH
     * after the whole batch rather than one event per profile.
     */
    public synchronized void insertRecords(List<UserProfile> records) {
        for (UserProfile profile : records) {
            profile.updateTime = 0L;

            UserProfile oldProfile = getRecord(profile.uuid);
            if (oldProfile == null) {
                // insert new
                profile.isMyFriend = true;
                database.insertUser(profile);
            } else {
                // merge
                oldProfile.mergeFrom(profile);
                oldProfile.isMyFriend = true;
                database.updateUser(oldProfile);
                // From here the merged object, not the input, is what gets cached.
                profile = oldProfile;
            }
            recordsById.put(profile.uuid, profile);
        }
        notifyListeners(RecordListener.ChangeType.REFRESH, null);
    }

    /**
     * Puts a profile on the blacklist. It returns early when the cached profile is already
     * blacklisted, so no write or event repeats.
     */
    public synchronized void hideRecord(final UserProfile record) {
        if (record == null) {
            return;
        }
        if (!record.hasNickname()) {
            return;
        }
        UserProfile overrideRecord = this.getRecord(record.uuid);
        // already on black list?
        if (overrideRecord != null && overrideRecord.onMyBlacklist) {
            return;
        }
        if (overrideRecord == null) {
            overrideRecord = record;
        }
        overrideRecord.onMyBlacklist = true;
        recordsById.put(record.uuid, overrideRecord);
        if (database.getUserById2(record.uuid) != null) {
            database.updateUser(overrideRecord);
        } else {
            database.insertUser(overrideRecord);
        }
        // Only friends appear in getVisibleRecords, so only hiding a friend is reported, as a
        // DELETE.
        if (overrideRecord.isMyFriend) {
            notifyListeners(RecordListener.ChangeType.DELETE, overrideRecord);
        }
    }

    /**
     * Returns a copy, so callers may change the list without touching the cache.
     */
    public synchronized List<UserProfile> getPinnedRecords() {
        return new ArrayList(this.localRecords.values());
    }

    /**
     * Clears the blacklist flag; unlike hideRecord it writes even when the flag was already clear.
     */
    public synchronized void unhideRecord(final UserProfile record) {
        if (record == null) {
            return;
        }
        if (!record.hasNickname()) {
            return;
        }
        UserProfile overrideRecord = this.getRecord(record.uuid);
        if (overrideRecord == null) {
            overrideRecord = record;
        }
        overrideRecord.onMyBlacklist = false;
        recordsById.put(record.uuid, overrideRecord);
        if (database.getUserById2(record.uuid) != null) {
            database.updateUser(overrideRecord);
        } else {
            database.insertUser(overrideRecord);
        }
        // A friend becomes visible again, so this is reported as an INSERT.
        if (overrideRecord.isMyFriend) {
            notifyListeners(RecordListener.ChangeType.INSERT, overrideRecord);
        }
    }

    /**
     * Stores the given object as is, replacing any cached one without merging, then reports
     * UPDATE.
     */
    public synchronized void updateRecord(final UserProfile overrideRecord) {
        if (overrideRecord == null) {
            return;
        }
        if (!overrideRecord.hasNickname()) {
            return;
        }

        recordsById.put(overrideRecord.uuid, overrideRecord);
        if (database.getUserById2(overrideRecord.uuid) != null) {
            database.updateUser(overrideRecord);
        } else {
            database.insertUser(overrideRecord);
        }
        notifyListeners(RecordListener.ChangeType.UPDATE, overrideRecord);
    }

    /**
     * A null or empty filter yields an empty immutable list. The lowercased filter goes to the
     * database for matching ids, and only ids also present in the map are returned, in the order
     * the database gave them.
     */
    public synchronized List<UserProfile> search(final String filterNoCase) {
        if (TextUtils.isEmpty(filterNoCase)) {
            return Collections.emptyList();
        }
        final String filter = filterNoCase.toLowerCase();
        List<Long> uuids = database.searchUserIds(filter);
        List<UserProfile> records = new ArrayList();
        for (Long uuid : uuids) {
            UserProfile record = this.recordsById.get(uuid);
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * Orders profiles by nickname through ContactIndexUtils.compareIndex. It takes raw Objects and
     * casts them, so any element that is not a UserProfile fails with ClassCastException.
     */
    public static class RecordComparator implements Comparator {
        @Override
        public int compare(Object lRecord, Object rRecord) {
            return compareRecords((UserProfile) lRecord, (UserProfile) rRecord);
        }

        public int compareRecords(UserProfile lRecord, UserProfile rRecord) {
            String lNickname = lRecord.getNickname();
            String rNickname = rRecord.getNickname();
            int index = ContactIndexUtils.compareIndex(lNickname, rNickname);
            return index;
        }
    }

    public interface RecordTag {
    }

    // 定义接口
    public interface RecordListener {
        enum ChangeType {INSERT, UPDATE, DELETE, REFRESH}

        void onChange(ChangeType type, UserProfile record);
    }

    /**
     * Iterates over a copy so a listener may add or remove listeners during its callback. The set
     * is a HashSet, so the call order is unspecified and a listener added twice is called once.
     */
    private void notifyListeners(
            final RecordListener.ChangeType type, final UserProfile record) {
        // 遍历并通知所有监听器
        HashSet<RecordListener> copy = new HashSet<RecordListener>(this.listeners);
        for (RecordListener listener : copy) {
            listener.onChange(type, record);
        }
    }

}
