/*
 * Reference to a piece of content, parsed from JSON and identified by its id together with its
 * source.
 */
package app.share;

import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容引用
 */
public class ContentRef extends ContentBase {
    private String id;
    private String itemType;
    private String title;
    private String subtitle;
    private String description;
    private Action action;
    private String source;
    private String page;
    private String abtest;
    private String referrer;
    private String userProfile;

    public ContentRef(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * "id" and "item_type" are required and throw JSONException when missing; every other string
     * is optional and stays null when absent, and action is parsed only if present.
     */
    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);

        id = json.getString("id");
        itemType = json.getString("item_type");
        title = json.optString("title", null);
        subtitle = json.optString("subtitle", null);
        description = json.optString("description", null);
        action = json.has("action") ? Action.parse(json.getJSONObject("action")) : null;
        source = json.optString("source", null);
        page = json.optString("page", null);
        abtest = json.optString("abtest", null);
        referrer = json.optString("referrer", null);
        userProfile = json.optString("user_profile", null);
    }

    /**
     * Two references are equal only when both id and source match, so the same id from different
     * sources stays distinct.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentRef that = (ContentRef) o;

        return TextUtils.equals(id, that.id)
                && TextUtils.equals(source, that.source);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new String[]{
                id, source
        });
    }
}
