package app.share;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups music items the way the music tabs show them: by the folder that holds them, by album and
 * by artist. Groups keep the order in which their first item came, and items keep theirs.
 */
public final class GroupBuilder {

    private GroupBuilder() {
    }

    public static List<BaseItem> buildFolders(Context context, List<MediaItem2> items) {
        Map<String, List<MediaItem2>> groups = new LinkedHashMap<String, List<MediaItem2>>();
        for (MediaItem2 item : items) {
            String path = item.getFilePath();
            File parent = path == null ? null : new File(path).getParentFile();
            add(groups, parent == null ? "" : parent.getPath(), item);
        }
        List<BaseItem> result = new ArrayList<BaseItem>();
        for (Map.Entry<String, List<MediaItem2>> entry : groups.entrySet()) {
            if (MediaStore.UNKNOWN_STRING.equals(entry.getKey())) {
                // Items with no folder: shown as unknown, with no file path.
                result.add(newGroup("folders/" + entry.getKey(), buildLabel(context, null), null, entry.getValue()));
                continue;
            }
            String name = new File(entry.getKey()).getName();
            result.add(newGroup("folders/" + entry.getKey(), TextUtils.isEmpty(name) ? entry.getKey() : name,
                    entry.getKey(), entry.getValue()));
        }
        return result;
    }

    public static List<BaseItem> buildAlbums(Context context, List<MediaItem2> items) {
        Map<String, List<MediaItem2>> groups = new LinkedHashMap<String, List<MediaItem2>>();
        for (MediaItem2 item : items) {
            add(groups, item instanceof MusicItem ? ((MusicItem) item).getAlbum() : null, item);
        }
        return namedGroups(context, "albums/", groups);
    }

    public static List<BaseItem> buildArtists(Context context, List<MediaItem2> items) {
        Map<String, List<MediaItem2>> groups = new LinkedHashMap<String, List<MediaItem2>>();
        for (MediaItem2 item : items) {
            add(groups, item instanceof MusicItem ? ((MusicItem) item).getArtist() : null, item);
        }
        return namedGroups(context, "artists/", groups);
    }

    /**
     * An album or artist name as shown: the system's "unknown" for a missing one.
     */
    public static String buildLabel(Context context, String name) {
        if (TextUtils.isEmpty(name) || MediaStore.UNKNOWN_STRING.equals(name)) {
            return context.getString(android.R.string.unknownName);
        }
        return name;
    }

    /**
     * The detail line of a music row (its artist), with a missing artist shown as unknown.
     */
    public static String formatDetail(Context context, String detail) {
        return buildLabel(context, detail);
    }

    private static void add(Map<String, List<MediaItem2>> groups, String key, MediaItem2 item) {
        // Items with no album or artist share one group.
        String k = TextUtils.isEmpty(key) ? MediaStore.UNKNOWN_STRING : key;
        List<MediaItem2> group = groups.get(k);
        if (group == null) {
            group = new ArrayList<MediaItem2>();
            groups.put(k, group);
        }
        group.add(item);
    }

    private static List<BaseItem> namedGroups(Context context, String idPrefix, Map<String, List<MediaItem2>> groups) {
        List<BaseItem> result = new ArrayList<BaseItem>();
        for (Map.Entry<String, List<MediaItem2>> entry : groups.entrySet()) {
            result.add(newGroup(idPrefix + entry.getKey(), buildLabel(context, entry.getKey()), null, entry.getValue()));
        }
        return result;
    }

    private static BaseItem newGroup(String id, String name, String path, List<MediaItem2> items) {
        DataBundle data = new DataBundle();
        data.put("id", id);
        data.put("name", name);
        if (path != null) {
            data.put("file_path", path);
        }
        BaseItem group = new BaseItem(MediaType.MUSIC, data);
        group.setItems(null, items);
        return group;
    }
}
