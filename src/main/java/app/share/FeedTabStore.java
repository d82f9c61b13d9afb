/*
 * Persists the feed tab list as one JSON array string under "items" in the "feed_tabs"
 * SharedPreferences file. saveFeedTabs wipes the file and writes each item's toJson output;
 * loadFeedTabs parses the array back through BaseModel.fromJson. Loading and saving are
 * synchronized on the class, but clearFeedTabs is not.
 */
package app.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedTabStore {
    /**
     * Returns null when nothing is stored or the JSON is malformed, so callers must treat null
     * apart from an empty list. Elements that fromJson turns into null are dropped.
     */
    public synchronized static List<NameKeyPair> loadFeedTabs() {
        Context cxt = AppContext.get();
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("feed_tabs", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("items", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<NameKeyPair> retList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); ++i) {
                String item = jsonArray.getJSONObject(i).toString();
                NameKeyPair messageItem = BaseModel.fromJson(item, NameKeyPair.class);
                if (null != messageItem) {
                    retList.add(messageItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return retList;
    }

    public synchronized static void saveFeedTabs(List<NameKeyPair> items) {
        // A null or empty list leaves the stored tabs untouched instead of clearing them.
        if (items == null || items.isEmpty()) {
            return;
        }
        // The file is cleared before the array is built, so a JSONException below leaves no tabs
        // stored at all.
        clearFeedTabs();
        Context cxt = AppContext.get();
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("feed_tabs", Context.MODE_PRIVATE);

        try {
            JSONArray jsonArray = new JSONArray();
            for (NameKeyPair item : items) {
                JSONObject jsonObject = new JSONObject(item.toJson());
                jsonArray.put(jsonObject);
            }
            sharedPreferences.edit().putString("items", jsonArray.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every key in feed_tabs, not just "items".
     */
    public static void clearFeedTabs(){
        Context cxt = AppContext.get();
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("feed_tabs", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }
}
