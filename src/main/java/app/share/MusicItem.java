package app.share;

import android.database.Cursor;
import android.provider.MediaStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A music item: a media file with its duration (ms), artist and album. Lists group it under the
 * capital letter its name starts with ("#" for any other first character).
 */
public class MusicItem extends MediaItem2 {
    private long duration;
    private String artist;
    private String album;
    private int albumId;

    public MusicItem(DataBundle data) {
        super(MediaType.MUSIC, data);
    }

    public MusicItem(JSONObject json) throws JSONException {
        super(MediaType.MUSIC, json);
    }

    @Override
    protected void readFromBundle(DataBundle data) {
        super.readFromBundle(data);
        duration = data.getLong("duration", 0);
        artist = data.getString("artist_name");
        album = data.getString("album_name");
        albumId = data.getInt("album_id", 0);
    }

    @Override
    protected void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        duration = json.optLong("duration", 0);
        artist = json.optString("artist_name", null);
        album = json.optString("album_name", null);
        albumId = json.optInt("album_id", 0);
    }

    @Override
    protected void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        json.put("duration", duration);
        if (artist != null) {
            json.put("artist_name", artist);
        }
        if (album != null) {
            json.put("album_name", album);
        }
        json.put("album_id", albumId);
    }

    public long getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * The album art file that the media store keeps for this song's album, or null when it has
     * none.
     */
    public String getThumbnailPath() {
        if (albumId <= 0) {
            return null;
        }
        Cursor cursor = AppContext.getInstance().getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * What a music row shows under the title: the artist.
     */
    public String getDetail() {
        return artist;
    }

    /**
     * "A" to "Z" for a name starting with a latin letter, "#" for any other.
     */
    public String getIndexLetter() {
        String name = getName();
        if (name != null && !name.isEmpty()) {
            String first = name.substring(0, 1).toUpperCase(Locale.US);
            char c = first.charAt(0);
            if (c >= 'A' && c <= 'Z') {
                return first;
            }
        }
        return "#";
    }
}
