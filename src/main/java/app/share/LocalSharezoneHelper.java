/*
 * Reads the my_sharezone table through the given SQLiteOpenHelper and turns rows with SHARED
 * status into AppItem, VideoItem or MusicItem objects for the ListingSource.Listing calls, along
 * with per-type counts and the type of the latest share. Each row is checked against the device as
 * it is built: a file that no longer exists or an app that is no longer installed yields no item.
 * Such rows are collected and later set to REMOVED on a TaskRunner task through markItemsRemoved.
 * Writes and most reads lock on this instance and reuse the database field. A startup pass
 * computes missing digests and writes them in batches on a single-thread executor.
 */
package app.share;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 本地已分享数据的读取类
 * 
 */
class LocalSharezoneHelper implements ListingSource.Listing {

    /**
     * Each method fetches a database from this helper at its start and stores it in the database
     * field before using it.
     */
    final SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    /**
     * A single worker thread, so digest batches from saveDigests are written one after another in
     * submission order.
     */
    private ExecutorService executor;
    /**
     * Has two placeholders, type first and then id, so every args array built against it must
     * follow that order; markItemsRemoved appends OR straight after the trailing space.
     */
    private static final String itemWhereClause = StringFormatter.format(
            "%s = ? AND %s = ? ", "item_type", "item_id");

    /**
     * Constructor starts a background pass that fills in digests for shared rows whose digest is
     * still NULL. The listing runs on TaskRunner, and the writes go through the executor.
     */
    LocalSharezoneHelper(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
        executor = Executors.newFixedThreadPool(1);
        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                saveDigests(listItemsWithoutDigest());
            }
        });
    }

    @Override
    public List<MediaItem2> getItems() {
        // A null tab selects every item type, newest share first.
        return listSharedItems(null);
    }

    @Override
    public MediaType getTab() {
        // Only the single most recent shared row is read (limit "1"), so the result is the type of
        // the latest share, or null when nothing is shared or the query fails.
        String selection = StringFormatter.format("status = ?");
        String[] selectionArgs = {
            String.valueOf(ShareZoneColumns.ShareStatus.SHARED.getCode()) };
        Cursor cursor = null;
        synchronized (this) {
            try {
                database = openHelper.getReadableDatabase();
                cursor = database.query("my_sharezone",
                        ShareZoneColumns.COLUMNS, selection, selectionArgs,
                        null, null, "sharetime DESC",
                        "1");
                if (cursor.moveToFirst()) {
                    String type = cursor.getString(
                            cursor.getColumnIndex("item_type"));
                    return MediaType.fromString(type);
                }
            } catch(SQLiteException e) {
                Logger.log("MyLocalSZHelper", "list failed", e);
            } finally {
                StringUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    @Override
    public List<Pair<MediaType, Integer>> getTabCounts() {
        // Types are added in the fixed order video, music, app, and a type with zero shared rows
        // is left out, so an empty table gives an empty list; GAME rows are not counted here.
        List<Pair<MediaType, Integer>> tabs = new ArrayList<Pair<MediaType, Integer>>();

        int videoCount = countItems(MediaType.VIDEO);
        if (videoCount > 0) {
            tabs.add(new Pair<MediaType, Integer>(MediaType.VIDEO, videoCount));
        }

        int musicCount = countItems(MediaType.MUSIC);
        if (musicCount > 0) {
            tabs.add(new Pair<MediaType, Integer>(MediaType.MUSIC, musicCount));
        }

        int appCount = countItems(MediaType.APP);
        if (appCount > 0) {
            tabs.add(new Pair<MediaType, Integer>(MediaType.APP, appCount));
        }

        return tabs;
    }

    public List<MediaItem2> listSharedItems(MediaType tab) {
        // With a tab the query also filters on item_type, and the args array must then carry the
        // type as its second value.
        String selection = StringFormatter.format(
                tab == null ? "status = ?" : "status = ? AND item_type = ?");
        String[] selectionArgs = null;
        if (tab == null) {
            selectionArgs = new String[] {
                String.valueOf(ShareZoneColumns.ShareStatus.SHARED.getCode())
            };
        } else {
            selectionArgs = new String[] {
                String.valueOf(ShareZoneColumns.ShareStatus.SHARED.getCode()), tab.toString()
            };
        }

        List<MediaItem2> items = new ArrayList<MediaItem2>();
        // Rows whose file or app is gone; they are left out of the result and marked REMOVED
        // afterwards.
        List<Pair<MediaType, String>> unexistItems = new ArrayList<Pair<MediaType, String>>();
        synchronized (this) {
            Cursor cursor = null;
            try {
                database = openHelper.getReadableDatabase();
                cursor = database.query("my_sharezone",
                        ShareZoneColumns.COLUMNS, selection, selectionArgs,
                        null, null, "sharetime DESC");
                if (cursor.moveToFirst()) {
                    MediaType type = null;
                    do {
                        type = MediaType.fromString(cursor.getString(cursor.getColumnIndex(
                                "item_type")));
                        // With validPath true, buildShareItem returns null for a missing file or
                        // an uninstalled app, and also for any media type its switch does not
                        // handle.
                        MediaItem2 item = buildShareItem(cursor, type, true);
                        if (item == null) {
                            String itemId = cursor.getString(cursor.getColumnIndex(
                                    "item_id"));
                            unexistItems.add(new Pair<MediaType, String>(type, itemId));
                            // Inside a do-while, continue jumps to the moveToNext() condition, so
                            // the loop still advances past this row.
                            continue;
                        }
 
                        int localStatus = cursor.getInt(cursor.getColumnIndex(
                                "status"));
                        long shareTime = cursor.getLong(cursor.getColumnIndex(
                                "sharetime"));
                        // The stored digest may still be NULL until the startup pass fills it in.
                        item.putExtra("extra_sharezone_digest", cursor.getString(cursor.getColumnIndex("digest")));
                        item.putExtra("extra_sharezone_local_status", localStatus);
                        item.putExtra("extra_sharezone_sharetime", shareTime);
                        items.add(item);
                    } while (cursor.moveToNext());
                } // end if (cursor.moveToFirst())
            } catch (SQLiteException e) {
                Logger.log("MyLocalSZHelper", "list shared items failed", e);
            } finally {
                StringUtils.closeQuietly(cursor);
            }
        }

        // The REMOVED update runs as a separate TaskRunner task after the lock is released, so the
        // listing returns without waiting for the write.
        if (!unexistItems.isEmpty()) {
            TaskRunner.schedule(new TaskRunner.Task("Shared.listSharedItems") {
                @Override
                public void execute() {
                    markItemsRemoved(unexistItems);
                }
            });
        }
        return items;
    }

    @Override
    public String resolveKey(String itemId, MediaType mediaType) {
        Cursor cursor = null;
        try {
            // Returns the digest of the newest row with this id and type, whatever its status, or
            // null if there is no such row or the query fails; the column itself may also hold
            // NULL.
            database = openHelper.getReadableDatabase();
            String where = StringFormatter.format("%s = ? AND %s = ?", "item_id", "item_type");
            String[] whereArgs ={itemId,mediaType.toString()};
            cursor = database.query("my_sharezone", 
                        ShareZoneColumns.COLUMNS,where,whereArgs,null,null,
                        "sharetime DESC");
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(
                        "digest"));
            }
        } catch (SQLiteException e) {
            Logger.log("MyLocalSZHelper", "get item digest failed! id = " + itemId + "type = " + mediaType, e);
        } finally {
            StringUtils.closeQuietly(cursor);
        }
        return null;
    }

    @Override
    public List<MediaItem2> getItemsFor(MediaType tab, int limit) {
        // Unlike listSharedItems, tab must be non-null here, and the digest extra is not attached
        // to the items.
        String selection = StringFormatter.format(
                "item_type = ? AND status = ?");
        String[] selectionArgs = {
                tab.toString(), String.valueOf(ShareZoneColumns.ShareStatus.SHARED.getCode()) };

        List<MediaItem2> items = new ArrayList<MediaItem2>();
        List<Pair<MediaType, String>> unexistItems = new ArrayList<Pair<MediaType, String>>();
        synchronized (this) {
            Cursor cursor = null;
            try {
                database = openHelper.getReadableDatabase();
                cursor = database.query("my_sharezone",
                        ShareZoneColumns.COLUMNS, selection, selectionArgs,
                        null, null, "sharetime DESC");
                if (cursor.moveToFirst()) {
                    do {
                        MediaItem2 item = buildShareItem(cursor, tab, true);
                        if (item == null) {
                            String itemId = cursor.getString(cursor.getColumnIndex(
                                    "item_id"));
                            unexistItems.add(new Pair<MediaType, String>(tab, itemId));
                            continue;
                        }

                        int localStatus = cursor.getInt(cursor.getColumnIndex(
                                "status"));
                        long shareTime = cursor.getLong(cursor.getColumnIndex(
                                "sharetime"));
                        item.putExtra("extra_sharezone_local_status", localStatus);
                        item.putExtra("extra_sharezone_sharetime", shareTime);
                        items.add(item);
                        // The check comes after the add, so a limit of 0 or less still returns one
                        // item when any exists, and rows skipped as missing do not count. Example:
                        // limit 2 with rows A (missing), B, C, D returns B and C, marks A removed
                        // and never checks D.
                        if (items.size() >= limit) {
                            break; // while (cursor.moveToNext())
                        }
                    } while (cursor.moveToNext());
                }
            } catch (SQLiteException e) {
                Logger.log("MyLocalSZHelper", "list shared items failed", e);
            } finally {
                StringUtils.closeQuietly(cursor);
            }
        } // synchronized

        if (!unexistItems.isEmpty()) {
            TaskRunner.schedule(new TaskRunner.Task("Shared.listSharedItems") {
                @Override
                public void execute() {
                    markItemsRemoved(unexistItems);
                }
            });
        }

        return items;
    }

    /**
     * Counts SHARED rows of the given type; returns 0 when there are none or the query fails.
     */
    public int countItems(MediaType mediaType) {
        synchronized (this) {
            Cursor cursor = null;
            try {
                database = openHelper.getReadableDatabase();

                // Locale.US keeps the %d status code in ASCII digits whatever the device locale.
                String sql = String.format(Locale.US, 
                        "SELECT COUNT(_id) FROM my_sharezone WHERE item_type = '%s' AND status = %d", 
                        mediaType.toString(), ShareZoneColumns.ShareStatus.SHARED.getCode());
                cursor = database.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (SQLiteException e) {
                Logger.log("MyLocalSZHelper", "list shared items failed", e);
            } finally {
                StringUtils.closeQuietly(cursor);
            }
            return 0;
        } // synchronized (this)
    }

    /**
     * Builds the typed item for the cursor's current row; the cursor must already be positioned on
     * a row, and tab picks both the existence check and the item class.
     */
    private MediaItem2 buildShareItem(Cursor cursor, MediaType tab, boolean validPath) {
        String path = cursor.getString(
                cursor.getColumnIndex("file_path"));

        // For APP and GAME the path need not exist; File.lastModified() then gives 0 for
        // date_modified.
        File item = new File(path);
        if (validPath && (tab != MediaType.APP && tab != MediaType.GAME && !item.exists())) {
            return null;
        }

        DataBundle fields = new DataBundle();
        fields.put("file_path", (Object) path);
        fields.put("date_modified", Long.valueOf(item.lastModified()));
        fillItemFields(cursor, fields);

        // The meaning of data1 to data3 depends on the type: package, version name and version
        // code for apps; duration for video; duration, artist and album id for music.
        final String data1 = cursor.getString(cursor.getColumnIndex("data1"));
        final String data2 = cursor.getString(cursor.getColumnIndex("data2"));
        final String data3 = cursor.getString(cursor.getColumnIndex("data3"));
        switch (tab) {
            case GAME:
            case APP:
                // Apps are checked by installed package rather than by file, so an APK that is
                // gone while the app stays installed still lists.
                if (validPath && !PackageUtils.isInstalled(AppContext.get(), data1)) {
                    return null;
                }
                fields.put("package_name", (Object) data1);
                fields.put("version_name", (Object) data2);
                // The installed package's versionCode wins over the stored data3, which is parsed
                // only when the package lookup throws.
                int version = -1;
                try {
                    PackageInfo packageInfo = AppContext.get().getPackageManager().getPackageInfo(data1, 0);
                    version = packageInfo.versionCode;
                } catch (Exception e) {
                    version = Integer.parseInt(data3);
                }
                fields.put("version_code", Integer.valueOf(version));
                return new AppItem(tab, fields);

            case VIDEO:
                fields.put("duration", Long.valueOf(Long.parseLong(data1)));
                return new VideoItem(fields);

            case MUSIC:
                fields.put("duration", Long.valueOf(Long.parseLong(data1)));
                fields.put("artist_name", (Object) data2);
                fields.put("album_id", Integer.valueOf(Integer.parseInt(data3)));
                fields.put("has_thumbnail", Boolean.valueOf(true));
                return new MusicItem(fields);
        }
        // Any other type yields null, which the list methods treat the same as a missing item.
        return null;
    }

    /**
     * Copies the columns shared by all item types; has_thumbnail is always set to true here.
     */
    private void fillItemFields(Cursor cursor, DataBundle fields) {
        final long fsize = cursor.getLong(
                cursor.getColumnIndex("file_size"));
        final String itemId = cursor.getString(
                cursor.getColumnIndex("item_id"));
        final String name = cursor.getString(
                cursor.getColumnIndex("name"));
        fields.put("id", (Object) itemId);
        fields.put("name", (Object) name);
        fields.put("file_size", Long.valueOf(fsize));
        fields.put("has_thumbnail", Boolean.valueOf(true));
    }

    /**
     * Builds one UPDATE per batch of up to MAX_ITEMS_PER_UPDATE pairs, shaped like
     * "(item_type = ? AND item_id = ? )OR(...)" with two args per pair. Example: 3 items give 3
     * groups and 6 args. Rows are kept and set to REMOVED, not deleted. Callers pass only
     * non-empty lists.
     */
    private void markItemsRemoved(List<Pair<MediaType, String>> unexistItems) {
        String whereClause = "";
        List<String> args = new ArrayList<String>();
        for (Pair<MediaType, String> item : unexistItems) {
            // A batch is flushed before the next pair is added, once 200 args (100 pairs) are
            // queued; 250 pairs give updates of 100, 100 and 50.
            if (args.size() >= MAX_ITEMS_PER_UPDATE * 2) {
                updateItemsRemoved(whereClause, args);
                whereClause = "";
                args.clear();
            }
            // OR goes only between groups, never before the first one.
            if (!TextUtils.isEmpty(whereClause)) {
                whereClause += "OR";
            }
            whereClause += ("(" + itemWhereClause + ")");
            args.add(item.first.toString());
            args.add(item.second);
        }
        // Flushes the final, possibly partial, batch.
        updateItemsRemoved(whereClause, args);
    }

    /**
     * Keeps each UPDATE well below SQLite's default limit of 999 bound parameters.
     */
    private static final int MAX_ITEMS_PER_UPDATE = 100;

    /**
     * Sets status to REMOVED on every row that matches any of the grouped conditions, whatever its
     * current status; a failed update is logged and the rows stay unchanged.
     */
    private void updateItemsRemoved(String whereClause, List<String> args) {
        synchronized (this) {
            try {
                database = openHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("status",
                        ShareZoneColumns.ShareStatus.REMOVED.getCode());
                database.update("my_sharezone", values,
                        whereClause, args.toArray(new String[args.size()]));
            } catch (SQLiteException e) {
                Logger.log("MyLocalSZHelper", "update shared item status failed!", e);
            }
        }
    }

    private List<MediaItem2> listItemsWithoutDigest() {
        // Selects SHARED rows whose digest is NULL, in _id order; these become the input to
        // saveDigests.
        String selection = StringFormatter.format(
                "%s = ? AND %s is NULL", "status",
                "digest"
        );
        String[] selectionArgs = { String.valueOf(ShareZoneColumns.ShareStatus.SHARED.getCode()) };

        List<MediaItem2> items = new ArrayList<MediaItem2>();
        List<Pair<MediaType, String>> unexistItems = new ArrayList<Pair<MediaType, String>>();
        synchronized (this) {
            Cursor cursor = null;
            try {
                database = openHelper.getReadableDatabase();
                cursor = database.query("my_sharezone",
                        ShareZoneColumns.COLUMNS, selection, selectionArgs,
                        null, null, "_id");
                if (cursor.moveToFirst()) {
                    MediaType type = null;
                    do {
                        type = MediaType.fromString(cursor.getString(cursor.getColumnIndex(
                                "item_type")));
                        // Missing rows found here are also marked REMOVED, so the digest pass
                        // cleans up stale rows as well.
                        MediaItem2 item = buildShareItem(cursor, type, true);
                        if (item == null) {
                            String itemId = cursor.getString(cursor.getColumnIndex(
                                    "item_id"));
                            unexistItems.add(new Pair<MediaType, String>(type, itemId));
                        } else {
                            items.add(item);
                        }

                    } while (cursor.moveToNext());
                } // end if
            } catch (SQLiteException e) {
                Logger.log("MyLocalSZHelper", "list shared items failed", e);
            } finally {
                StringUtils.closeQuietly(cursor);
            }
        } // synchronized

        if (!unexistItems.isEmpty()) {
            TaskRunner.schedule(new TaskRunner.Task("Shared.listSharedItems") {
                @Override
                public void execute() {
                    markItemsRemoved(unexistItems);
                }
            });
        }
        return items;
    }

    /**
     * Hashes on the executor thread rather than the caller's and writes in batches of 20, each
     * batch in one transaction; an exception at any item stops the rest, while batches already
     * written stay.
     */
    private void saveDigests(final List<MediaItem2> items) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                List<Pair<MediaItem2, String>> objList = new ArrayList<Pair<MediaItem2, String>>();
                try {
                    for (MediaItem2 item : items) {
                        // Apps use the digest their AppItem already carries; every other type uses
                        // the MD5 of the file at its path.
                        objList.add(new Pair<MediaItem2, String>(item, item.getMediaType() == MediaType.APP 
                                ? ((AppItem)item).getDigest() 
                                        : DigestEncoder.md5(CacheFile.fromPath(item.getFilePath()))));
                        if (objList.size() >= 20) {
                            writeDigests(objList);
                            objList.clear();
                        }
                    }
                    if (objList.size() > 0) {
                        writeDigests(objList);
                    }
                } catch (Exception e) {}
            }

            private void writeDigests(List<Pair<MediaItem2, String>> objects) {
                // Locks the outer instance, the same monitor the read methods use, so a batch
                // never interleaves with a locked listing or a REMOVED update.
                synchronized (LocalSharezoneHelper.this) {
                    try {
                        LocalSharezoneHelper.this.database = LocalSharezoneHelper.this.openHelper.getWritableDatabase();
                        // endTransaction in the finally commits only if setTransactionSuccessful
                        // was reached, so an exception inside the loop rolls back the whole batch.
                        LocalSharezoneHelper.this.database.beginTransaction();
                        for (Pair<MediaItem2, String> obj : objects) {
                            MediaItem2 item = obj.first;
                            if (item == null) {
                                continue;
                            }

                            ContentValues values = new ContentValues();
                            values.put("digest", obj.second);
                            // Matches by type and then id, as itemWhereClause needs, so every row
                            // with that pair gets the digest whatever its status.
                            int rows = LocalSharezoneHelper.this.database.update("my_sharezone", values, LocalSharezoneHelper.itemWhereClause, 
                                    new String[] {
                                        item.getMediaType().toString(),
                                        item.getId()
                                    });
                            Logger.log("MyLocalSZHelper", "update item digest, name:" + item.getName() + ", row:" + rows);
                        }
                        LocalSharezoneHelper.this.database.setTransactionSuccessful();
                    } catch (Exception e) {

                    } finally {
                        try {
                            LocalSharezoneHelper.this.database.endTransaction();
                        } catch (Exception e) {}
                    }
                }
            }
            
        });
    }

}
