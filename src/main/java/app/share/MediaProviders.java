/*
 * Reads one kind of media from a MediaStore content URI into items, newest first, and drops rows
 * whose file is gone. scan queries every row, then either hands the whole list to the container or
 * groups it, by the album column or by parent folder, into sub-groups that already hold their
 * items. findItem runs the same query, narrowed to one path or media id. Each subclass supplies
 * the URI, the album column, the item class through newItem and any extra columns through fill.
 */
package app.share;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Photos, music and videos of the phone, read from the MediaStore. The group "items" holds every
 * item of the type; the groups "albums" and "folders" hold one loaded sub-group per album (photo
 * and video buckets, music albums) or per folder.
 */
public final class MediaProviders {
    private MediaProviders() {
    }

    /**
     * Shared query and grouping for the three media kinds; type, uri and albumColumn are fixed per
     * subclass.
     */
    abstract static class MediaStoreProvider extends SourceBackedProvider {
        private final MediaType type;
        private final Uri uri;
        private final String albumColumn;

        MediaStoreProvider(Context context, ContentSource source, MediaType type, Uri uri, String albumColumn) {
            super(context, source);
            this.type = type;
            this.uri = uri;
            this.albumColumn = albumColumn;
        }

        abstract MediaItem2 newItem(DataBundle data);

        @Override
        protected void scan(BaseItem container) throws LoadException {
            // Every scan reads all rows of the URI, whatever the container, and the grouping below
            // is done in memory.
            List<MediaItem2> items = query(null, null);
            String id = container.getId();
            if ("albums".equals(id) || "folders".equals(id)) {
                // LinkedHashMap keeps groups in order of first appearance, and rows arrive newest
                // first: items a (album X), b (Y), c (X) give groups X [a, c] then Y [b].
                Map<String, List<MediaItem2>> groups = new LinkedHashMap<String, List<MediaItem2>>();
                for (MediaItem2 item : items) {
                    // String.valueOf turns a null album into the text "null", so items with no
                    // album value share one group with that key.
                    String key = "albums".equals(id) ? String.valueOf(item.get("album"))
                            : parentOf(item.getFilePath());
                    List<MediaItem2> group = groups.get(key);
                    if (group == null) {
                        group = new ArrayList<MediaItem2>();
                        groups.put(key, group);
                    }
                    group.add(item);
                }
                List<BaseItem> subGroups = new ArrayList<BaseItem>();
                for (Map.Entry<String, List<MediaItem2>> entry : groups.entrySet()) {
                    DataBundle data = new DataBundle();
                    // The sub-group id joins the container id and the key: key "/sdcard/DCIM"
                    // gives id "folders//sdcard/DCIM" and name "DCIM", while an album group is
                    // named by the album itself.
                    data.put("id", id + "/" + entry.getKey());
                    data.put("name", "folders".equals(id) ? new File(entry.getKey()).getName() : entry.getKey());
                    if ("folders".equals(id)) {
                        data.put("file_path", entry.getKey());
                    }
                    BaseItem group = new BaseItem(type, data);
                    // Each sub-group is given its items here, so it needs no scan of its own.
                    group.setItems(null, entry.getValue());
                    subGroups.add(group);
                }
                // A grouped container holds only sub-groups and no items; the plain branch is the
                // reverse.
                container.setItems(subGroups, null);
            } else {
                container.setItems(null, items);
            }
        }

        @Override
        public MediaItem2 findItem(MediaType type, String id) {
            // Matches either column because item ids built in query are file paths, while a caller
            // may hold the MediaStore _ID instead; the newest matching row wins, and a row whose
            // file is missing is skipped, giving null.
            List<MediaItem2> items = query(MediaStore.MediaColumns.DATA + " = ? OR " + MediaStore.MediaColumns._ID + " = ?",
                    new String[]{id, id});
            return items.isEmpty() ? null : items.get(0);
        }

        /**
         * Gives "" for a null path or a path with no parent, so every item gets a usable group
         * key.
         */
        private static String parentOf(String path) {
            if (path == null) {
                return "";
            }
            File parent = new File(path).getParentFile();
            return parent != null ? parent.getPath() : "";
        }

        private List<MediaItem2> query(String selection, String[] args) {
            List<MediaItem2> items = new ArrayList<MediaItem2>();
            Cursor cursor = null;
            try {
                // A null projection fetches every column, so fill and the album lookup can read
                // type-specific columns by name; rows are sorted by DATE_MODIFIED, newest first.
                cursor = context.getContentResolver().query(uri, null, selection, args,
                        MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
                // The resolver may return null instead of a cursor; that case yields an empty
                // list.
                if (cursor == null) {
                    return items;
                }
                while (cursor.moveToNext()) {
                    String path = string(cursor, MediaStore.MediaColumns.DATA);
                    // Rows with no path, or whose file no longer exists on disk, are left out.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    String mediaId = string(cursor, MediaStore.MediaColumns._ID);
                    DataBundle data = new DataBundle();
                    // The path doubles as the id, which is why findItem also matches on DATA.
                    data.put("id", path);
                    data.put("ver", "");
                    data.put("name", string(cursor, MediaStore.MediaColumns.DISPLAY_NAME));
                    data.put("has_thumbnail", true);
                    data.put("file_path", path);
                    data.put("file_size", number(cursor, MediaStore.MediaColumns.SIZE));
                    data.put("is_exist", true);
                    data.put("media_id", mediaId);
                    // MediaStore keeps this value in seconds; times 1000 gives milliseconds, e.g.
                    // 1000 becomes 1000000. A missing column gives 0.
                    data.put("date_modified", number(cursor, MediaStore.MediaColumns.DATE_MODIFIED) * 1000L);
                    data.put("mimetype", string(cursor, MediaStore.MediaColumns.MIME_TYPE));
                    // fill runs before newItem so the item is built with the kind's own columns
                    // already in its bundle.
                    fill(cursor, data);
                    MediaItem2 item = newItem(data);
                    // The album value is put on the item after it is built; scan's "albums"
                    // grouping reads it back.
                    item.put("album", string(cursor, albumColumn));
                    items.add(item);
                }
            } catch (RuntimeException e) {
                Logger.w("MediaProviders", "query " + type + " failed: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return items;
        }

        /** Adds the type's own columns. */
        void fill(Cursor cursor, DataBundle data) {
        }

        /**
         * getColumnIndex gives -1 for an absent column; that becomes null here instead of an
         * exception.
         */
        static String string(Cursor cursor, String column) {
            int index = cursor.getColumnIndex(column);
            return index < 0 ? null : cursor.getString(index);
        }

        /**
         * An absent column reads as 0.
         */
        static long number(Cursor cursor, String column) {
            int index = cursor.getColumnIndex(column);
            return index < 0 ? 0 : cursor.getLong(index);
        }
    }

    /**
     * Photos are grouped by bucket name and carry width and height.
     */
    public static class PhotoProvider extends MediaStoreProvider {
        public PhotoProvider(Context context, ContentSource source) {
            super(context, source, MediaType.PHOTO, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        }

        @Override
        void fill(Cursor cursor, DataBundle data) {
            data.put("width", number(cursor, "width"));
            data.put("height", number(cursor, "height"));
        }

        @Override
        MediaItem2 newItem(DataBundle data) {
            return new ImageContent(data);
        }
    }

    /**
     * Videos are grouped by bucket name and carry their duration.
     */
    public static class VideoProvider extends MediaStoreProvider {
        public VideoProvider(Context context, ContentSource source) {
            super(context, source, MediaType.VIDEO, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        }

        @Override
        void fill(Cursor cursor, DataBundle data) {
            data.put("duration", number(cursor, MediaStore.Video.Media.DURATION));
        }

        @Override
        MediaItem2 newItem(DataBundle data) {
            return new VideoItem(data);
        }
    }

    /**
     * Music is grouped by album name and carries duration, artist and album id.
     */
    public static class MusicProvider extends MediaStoreProvider {
        public MusicProvider(Context context, ContentSource source) {
            super(context, source, MediaType.MUSIC, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.ALBUM);
        }

        @Override
        void fill(Cursor cursor, DataBundle data) {
            data.put("duration", number(cursor, MediaStore.Audio.Media.DURATION));
            data.put("artist_name", string(cursor, MediaStore.Audio.Media.ARTIST));
            // The album id is read as a long and narrowed to int.
            data.put("album_id", (int) number(cursor, MediaStore.Audio.Media.ALBUM_ID));
        }

        @Override
        MediaItem2 newItem(DataBundle data) {
            return new MusicItem(data);
        }
    }
}
