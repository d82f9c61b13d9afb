/*
 * Carries a tag and a content string as JSON on top of the base Message fields, always under the
 * type channel_message.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A free-form message between devices: a tag that names what it is about and its content.
 */
public class ChannelMessage extends Message {

    private String tag;
    private String content;

    public ChannelMessage(String tag, String content) {
        super("channel_message");
        this.tag = tag;
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // With org.json, putting a null value removes the key, so a null tag or content is simply
        // not written.
        json.put("tag", tag);
        json.put("content", content);
        return json;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);
        // optString gives "" for a missing key, so a message without a tag or content decodes with
        // empty strings, not null.
        tag = json.optString("tag");
        content = json.optString("content");
    }
}
