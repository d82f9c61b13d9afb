/*
 * Section header parsed from JSON with texts, action, image and optional tabs.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section extends ContentBase {

    private String id;
    private String title;
    private String subtitle;
    private String description;
    private Action action;

    private Image image;
    private List<Tab> tabs;

    private int itemCount;
    private String superscript;

    /**
     * Parsing runs inside the ContentBase constructor; tabs has no initializer, so the list
     * created there is not reset afterwards.
     */
    public Section(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);

        // id, superscript, action and img are required and throw JSONException when missing;
        // title, subtitle and description default to an empty string, and itemCount defaults to 0.
        id = json.getString("id");
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        description = json.optString("description");
        itemCount = json.optInt("item_count");
        superscript = json.getString("superscript");

        action = Action.parse(json.getJSONObject("action"));
        image = new Image(json.getJSONObject("img"));

        JSONArray tabArray = json.optJSONArray("tabs");
        // Tabs stays null when the "tabs" array is absent; a repeated parse would append to the
        // existing list.
        if (tabArray != null) {
            if (tabs == null) {
                tabs = new ArrayList<>();
            }
            for (int i = 0; i < tabArray.length(); i++) {
                Tab tab = new Tab(tabArray.getJSONObject(i));
                tabs.add(tab);
            }
        }
    }
}
