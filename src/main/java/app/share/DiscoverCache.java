/*
 * Persists the discover feed as a JSON array string under the key "items" in one of two private
 * SharedPreferences files, chosen by whether the list is the following feed or the recommend feed.
 * saveItems wipes that file and its legacy file first, then writes only the Post entries, and
 * loadItems parses the stored array back into Post objects. loadItems and saveItems are
 * synchronized on the class, but clearItems is not.
 */
package app.share;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverCache {

    /**
     * Returns null rather than an empty list when nothing is stored or the JSON fails to parse.
     * Entries that BaseModel.fromJson turns into null are skipped, so the list can be shorter than
     * the stored array.
     */
    public static synchronized List<Post> loadItems(boolean isFollowing) {
        SharedPreferences prefs = AppContext.get().getSharedPreferences(
                getCacheName(isFollowing), Activity.MODE_PRIVATE);
        String json = prefs.getString("items", "");

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<Post> list = new ArrayList<Post>();
        try {
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Post item = BaseModel.fromJson(object.toString(), Post.class);
                if (item != null) {
                    list.add(item);

                    // 非关注列表关闭 show_time
                    if (!isFollowing) {
                        // The extra is set only on the object in memory after loading, so every
                        // cached recommend post starts with show_time off, whatever was saved.
                        item.putBooleanExtra("show_time", false);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    public static synchronized void saveItems(List<ListItem> items, boolean isFollowing) {
        // A null or empty list returns before clearItems, so an empty refresh keeps the last
        // cached feed instead of erasing it.
        if (items == null || items.isEmpty()) {
            return;
        }

        // Clearing first also wipes the legacy file, so older caches do not survive a save.
        clearItems(isFollowing);
        SharedPreferences prefs = AppContext.get().getSharedPreferences(
                getCacheName(isFollowing), Activity.MODE_PRIVATE);

        try {
            JSONArray array = new JSONArray();
            for (ListItem item : items) {
                if (item instanceof Post) {
                    // Non-Post entries are dropped here; each Post is round-tripped through its
                    // own toJson string.
                    JSONObject object = new JSONObject(((Post) item).toJson());
                    array.put(object);
                }
            }
            // commit() writes synchronously, so the data is on disk when saveItems returns.
            prefs.edit().putString("items", array.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除discovery缓存
     */
    public static void clearItems(boolean isFollowing) {
        AppContext.get().getSharedPreferences(
                getCacheName(isFollowing), Activity.MODE_PRIVATE)
                .edit().clear().commit();

        clearLegacyCaches(isFollowing);
    }

    /**
     * 保持旧的Cache文件清理
     */
    private static void clearLegacyCaches(boolean isFollowing) {
        // The loop runs only for i = 0, which gives an empty suffix, so the file cleared is the
        // base name without the "1" used by getCacheName.
        for (int i = 0; i < 1; i++) {
            String cacheBase = isFollowing ? "following_discovery_cache" : "recommend_discovery_cache";
            String suffix = TextUtils.equals(String.valueOf(i), "0") ? "" : String.valueOf(i);
            String cacheName = cacheBase + suffix;

            AppContext.get()
                    .getSharedPreferences(cacheName, Activity.MODE_PRIVATE)
                    .edit().clear()
                    .commit();
        }
    }

    private static String getCacheName(boolean isFollowing) {
        // 推荐和关注分开存储
        return isFollowing ? "following_discovery_cache1" : "recommend_discovery_cache1";
    }
}
