package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain file item (documents, archives, e-books and any file that is not a photo, music, video
 * or app).
 */
public class FileItem extends MediaItem2 {

    public FileItem(DataBundle data) {
        super(MediaType.FILE, data);
    }

    public FileItem(JSONObject json) throws JSONException {
        super(MediaType.FILE, json);
    }
}
