/*
 * Extends the media item with a duration and an optional cache path. It overrides the base item's
 * bundle and JSON read and write methods, each of which calls the base version first.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video item: a media file with its duration in milliseconds and, for a streamed video, where
 * its downloaded stream is cached.
 */
public class VideoItem extends MediaItem2 {
    private long duration;
    private String cachePath;

    public VideoItem(DataBundle data) {
        super(MediaType.VIDEO, data);
    }

    public VideoItem(JSONObject json) throws JSONException {
        super(MediaType.VIDEO, json);
    }

    @Override
    protected void readFromBundle(DataBundle data) {
        super.readFromBundle(data);
        // A missing duration reads as 0 from either source.
        duration = data.getLong("duration", 0);
        cachePath = data.getString("cache_path");
    }

    @Override
    protected void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        duration = json.optLong("duration", 0);
        cachePath = json.optString("cache_path", null);
    }

    @Override
    protected void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        json.put("duration", duration);
        // cache_path is written only when set, and a missing key reads back as null in
        // readFromJson. A null path therefore survives a JSON round trip.
        if (cachePath != null) {
            json.put("cache_path", cachePath);
        }
    }

    public long getDuration() {
        return duration;
    }

    public String getCachePath() {
        return cachePath;
    }
}
