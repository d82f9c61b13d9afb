package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A folder group of files on the phone, named after the folder (or the app that owns it) when
 * groups are gathered by folder rules.
 */
public class ContentApp extends BaseItem {
    public ContentApp(MediaType mediaType, DataBundle data) {
        super(mediaType, data);
    }

    public ContentApp(MediaType mediaType, JSONObject json) throws JSONException {
        super(mediaType, json);
    }

    /** The folder the group's files are in. */
    public String getFolderPath() {
        return getPath();
    }
}
