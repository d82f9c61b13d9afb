package app.share;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the shareable content of one media type: it makes a group for an id, fills groups
 * ({@link #scan}) and finds single items. {@link #parse} rebuilds any entry from its JSON form.
 */
public abstract class ContentProvider {
    protected final Context context;

    public ContentProvider(Context context) {
        this.context = context;
    }

    /** The group called id, not loaded yet. */
    public BaseItem createItem(MediaType type, String id) {
        DataBundle data = new DataBundle();
        data.put("id", id);
        data.put("name", id);
        return new BaseItem(type, data);
    }

    /**
     * Fills the group. By default its contents stay as they are (the provider made it complete)
     * and it only counts as loaded.
     */
    protected void scan(BaseItem container) throws LoadException {
        container.setItems(new java.util.ArrayList<BaseItem>(container.getSubGroups()),
                new java.util.ArrayList<MediaItem2>(container.getItems()));
    }

    /** The item with this id (a path, a package, a media id), or null. */
    public abstract MediaItem2 findItem(MediaType type, String id);

    /** Deletes the group's content; providers of read-only content refuse. */
    public void removeItem(BaseItem item) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot remove content");
    }

    /**
     * An entry from the JSON that {@link ContentEntry#toJSONObject()} writes: a group
     * ("is_container") or an item of its "type"; null for an unknown type.
     */
    public static ContentEntry parse(JSONObject json) throws JSONException {
        MediaType type = MediaType.fromString(json.optString("type", null));
        if (type == null) {
            return null;
        }
        if (json.optBoolean("is_container", false)) {
            return new PromoCard(type, json);
        }
        switch (type) {
            case PHOTO:
                return new ImageContent(json);
            case MUSIC:
                return new MusicItem(json);
            case VIDEO:
                return new VideoItem(json);
            case APP:
            case GAME:
                return new AppItem(type, json);
            case FILE:
                return new FileItem(json);
            default:
                return new MediaItem2(type, json);
        }
    }
}
