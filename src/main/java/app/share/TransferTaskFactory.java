package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads back the media item of a file attachment from the JSON it was stored as
 * (MediaItem2.toJsonObject), as the item class of its type.
 */
public final class TransferTaskFactory {

    private TransferTaskFactory() {
    }

    public static MediaItem2 create(MediaType type, JSONObject json) throws JSONException {
        if (type == null) {
            return new FileItem(json);
        }
        switch (type) {
            case PHOTO:
                return new ImageContent(json);
            case VIDEO:
                return new VideoItem(json);
            case MUSIC:
                return new MusicItem(json);
            case APP:
            case GAME:
                return new AppItem(type, json);
            default:
                return new FileItem(json);
        }
    }
}
