package app.share;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A folder shared as one entry: its path on disk and its size, counted from the files under it
 * when the data did not carry one.
 */
public class GiftBadge extends BaseItem {
    private long size = -1;

    public GiftBadge(MediaType mediaType, DataBundle data) {
        super(mediaType, data);
    }

    public GiftBadge(MediaType mediaType, JSONObject json) throws JSONException {
        super(mediaType, json);
    }

    @Override
    protected void readFromBundle(DataBundle data) {
        super.readFromBundle(data);
        size = data.getLong("file_size", -1);
    }

    @Override
    protected void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        size = json.optLong("file_size", -1);
    }

    @Override
    protected void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        json.put("file_size", size);
    }

    /**
     * The size last known: from the data, or from the last count. -1 before either.
     */
    public long getSize() {
        return size;
    }

    /**
     * Counts the bytes of every file under the folder (on the caller's thread: it reads the disk)
     * and keeps the result.
     */
    public long calculateSize() {
        String path = getPath();
        size = path == null ? 0 : sizeOf(new File(path));
        return size;
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
