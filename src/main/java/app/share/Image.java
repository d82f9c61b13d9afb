package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "img" object of a content card (section, subject, container): kept as the JSON it was read
 * from.
 */
public class Image extends ContentBase {
    public Image(JSONObject json) throws JSONException {
        super(json);
    }
}
