/*
 * Keeps a package entry's size and block count; readFromBundle and readFromJson fill them after
 * the BaseItem fields, and writeToJson writes both back. A size of -1 means unknown, and
 * writeToJson still writes the -1, so a JSON round trip keeps it unknown.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group shared as one package (an app with its data): its size when known, else its block
 * count (512-byte blocks) to estimate it from.
 */
public class GiftCard extends BaseItem {
    private long size = -1;
    private long blockCount;

    public GiftCard(MediaType mediaType, DataBundle data) {
        super(mediaType, data);
    }

    public GiftCard(MediaType mediaType, JSONObject json) throws JSONException {
        super(mediaType, json);
    }

    @Override
    protected void readFromBundle(DataBundle data) {
        super.readFromBundle(data);
        size = data.getLong("file_size", -1);
        // A missing block count reads as 0, while a missing size reads as -1.
        blockCount = data.getLong("block_count", 0);
    }

    @Override
    protected void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        size = json.optLong("file_size", -1);
        blockCount = json.optLong("block_count", 0);
    }

    @Override
    protected void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        json.put("file_size", size);
        json.put("block_count", blockCount);
    }

    public boolean isSizeKnown() {
        return size >= 0;
    }

    /**
     * Same test as isSizeKnown; getFixedSize and getUnitCount likewise return the same fields as
     * getSize and getBlockCount.
     */
    public boolean isFixed() {
        return size >= 0;
    }

    public long getSize() {
        return size;
    }

    public long getFixedSize() {
        return size;
    }

    public long getBlockCount() {
        return blockCount;
    }

    public long getUnitCount() {
        return blockCount;
    }
}
