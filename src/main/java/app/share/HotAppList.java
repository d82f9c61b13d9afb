/*
 * Gives the ordered list of hot app package names, and a comparator that sorts app items by that
 * order. getHotAppPackages uses a JSON array stored in ConfigStore under "hot_app_list". When that
 * value is empty, it falls back to the keys of a built-in, lazily cached map, whose insertion
 * order becomes the default order.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HotAppList {
    /**
     * Maps each package name to a description string resource; null until getDefaultHotApps first
     * builds it, then reused by every later call.
     */
    private static Map<String, Integer> hotAppDescriptions;

    /**
     * Sorts items by the index of their package name in the list, so both items must be AppItem
     * instances. A name not in the list has index -1 and sorts before every listed one: with order
     * [a, b], a against b gives 0 - 1 = -1, and an unlisted x against a gives -1 - 0 = -1.
     */
    public static class AppOrderComparator
            implements Comparator<MediaItem2> {
        private List<String> order = new ArrayList();
        
        public AppOrderComparator(List<String> sort) {
            order = sort;
        }
        
        @Override
        public int compare(MediaItem2 item1, MediaItem2 item2) {
            return order.indexOf(((AppItem) item1).getPackageName()) - order.indexOf(((AppItem) item2).getPackageName());
        }
    }

    public static List<String> getHotAppPackages(Context context) {
        List<String> names = new ArrayList();
        String json = ConfigStore.getString(context, "hot_app_list");
        // An empty or missing value selects the defaults. A non-empty value that fails to parse
        // does not, and returns whatever names were read before the error, possibly none.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    // Duplicate names in the stored array are dropped, and each name keeps its
                    // first position.
                    if (!names.contains(array.getString(i))) {
                        names.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Iterator iterator = getDefaultHotApps().keySet().iterator();
            while (iterator.hasNext()) {
                String appPackage = (String) iterator.next();
                if (!names.contains(appPackage)) {
                    names.add(appPackage);
                }
            }
        }
        return names;
    }
    
    private static Map<String, Integer> getDefaultHotApps() {
        if (hotAppDescriptions != null) {
            return hotAppDescriptions;
        }
        // LinkedHashMap keeps the insertion order below as the default hot-app order; several
        // packages share one description.
        hotAppDescriptions = new LinkedHashMap();
        hotAppDescriptions.put("com.talnero.lockit", Integer.valueOf(R.string.share_hotapp_desc_lockit));
        hotAppDescriptions.put("com.talnero.cleanit", Integer.valueOf(R.string.share_hotapp_desc_cleanit));
        hotAppDescriptions.put("com.talnero.listenit", Integer.valueOf(R.string.share_hotapp_desc_default));
        hotAppDescriptions.put("com.lenovo.anyshare.cloneit", Integer.valueOf(R.string.share_hotapp_desc_cloneit));
        hotAppDescriptions.put("com.talnero.showme", Integer.valueOf(R.string.share_hotapp_desc_showme));
        hotAppDescriptions.put("com.talnero.showme.gps", Integer.valueOf(R.string.share_hotapp_desc_showme));
        hotAppDescriptions.put("com.talnero.whoisspy", Integer.valueOf(R.string.share_hotapp_desc_whoisspy));
        hotAppDescriptions.put("com.talnero.whoisspy.gps", Integer.valueOf(R.string.share_hotapp_desc_whoisspy));
        return hotAppDescriptions;
    }
}
