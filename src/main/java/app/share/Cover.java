package app.share;

import org.json.JSONObject;

/**
 * The cover shown for a cloud item: its title and image, from the item's cover object, from its
 * list's provider, or from the item's own top-level fields.
 */
public class Cover {
    private final String title;
    private final String imageUrl;

    public Cover(JSONObject json) {
        this.title = json.optString("title", null);
        this.imageUrl = json.optString("img", null);
    }

    /**
     * Reads the cover fields straight from an item's JSON.
     */
    public static Cover parse(JSONObject json) {
        return new Cover(json);
    }
}
