/*
 * Holds a promotional card's display fields (style, description, image, referrer, page, A/B test
 * tag and a provider JSON object) on top of the base item. The fields are filled from either a
 * DataBundle or a JSONObject, and written back out as JSON. The image uses the key "image_url" in
 * bundles but "img" in JSON. Copies are made by duplicate, which packs the current values into a
 * new bundle under the bundle keys and builds a fresh card from it.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCard extends BaseItem {
    protected String style;
    protected String description;
    protected String imageUrl;
    protected String abTest;
    protected String referrer;
    protected String page;
    /**
     * Kept as a JSON object rather than a string, and left null when the source has no provider
     * entry.
     */
    private JSONObject provider;

    @Override
    public BaseItem copy() {
        // Delegates to duplicate, so callers holding the base type still get a PromoCard back.
        return duplicate();
    }

    public PromoCard(MediaType _mediaType, JSONObject _json) throws JSONException {
        super(_mediaType, _json);
    }

    public PromoCard(MediaType _mediaType, DataBundle _data) {
        super(_mediaType, _data);
    }

    public String getStyle() {
        return style;
    }

    public String getDescription() {
        return description;
    }

    public JSONObject getProvider() {
        return provider;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAbTest() {
        return abTest;
    }


    public String getReferrer() {
        return referrer;
    }

    public String getPage() {
        return page;
    }

    @Override
    protected void readFromBundle(DataBundle _data) {
        super.readFromBundle(_data);
        style = _data.getString("style");
        description = _data.getString("description");
        imageUrl = _data.getString("image_url");
        abTest = _data.getString("abtest");
        referrer = _data.getString("referrer");
        page = _data.getString("page");
        // The cast assumes any value stored under this key is a JSONObject, and the null default
        // leaves provider unset when the key is absent.
        provider = (JSONObject) _data.get("provider_obj", null);
    }

    @Override
    protected void readFromJson(JSONObject _json) throws JSONException {
        super.readFromJson(_json);
        style = JsonUtil.getString(_json, "style");
        description = JsonUtil.getString(_json, "description");
        // JSON uses "img" where bundles use "image_url"; both fill the same field.
        imageUrl = JsonUtil.getString(_json, "img");
        abTest = JsonUtil.getString(_json, "abtest");
        referrer = JsonUtil.getString(_json, "referrer");
        page = JsonUtil.getString(_json, "page");
        // The has check keeps provider null for JSON written without it, which matches writeToJson
        // omitting the key when provider is null. getJSONObject throws JSONException if the value
        // is not an object.
        provider = _json.has("provider_obj") ? _json.getJSONObject("provider_obj") : null;
    }

    @Override
    protected void writeToJson(JSONObject _json) throws JSONException {
        super.writeToJson(_json);
        JsonUtil.putString(_json, "style", style);
        JsonUtil.putString(_json, "description", description);
        JsonUtil.putString(_json, "img", imageUrl);
        JsonUtil.putString(_json, "abtest", abTest);
        JsonUtil.putString(_json, "referrer", referrer);
        JsonUtil.putString(_json, "page", page);
        if (provider != null)
            _json.put("provider_obj", provider);
    }

    public PromoCard duplicate() {
        // These keys must match the ones readFromBundle reads, including "image_url" rather than
        // the JSON "img", or that field would not carry over to the copy.
        DataBundle data = new DataBundle();
        data.put("id", (Object) getId());
        data.put("name", (Object) getName());
        data.put("style", (Object) getStyle());
        data.put("description", (Object) getDescription());
        data.put("image_url", (Object) getImageUrl());
        data.put("abtest", (Object) getAbTest());
        data.put("referrer", (Object) getReferrer());
        data.put("page", (Object) getPage());
        data.put("provider_obj", getProvider());
        return new PromoCard(getMediaType(), data);
    }
}
