/*
 * Reports search actions: Global_Search with query, pos and type, and Detail_Search with query and
 * weshareid. Null or empty optional fields are left out of the map rather than sent blank.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class SearchTracker {

    public static void trackGlobalSearch(Context context, String query, String pos, String type) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(query)) {
            map.put("query", query);
        }
        if (!TextUtils.isEmpty(pos)) {
            map.put("pos", pos);
        }
        // type is always put, even when null or empty.
        map.put("type", type);
        StatsReporter.collect(context, "Global_Search", map);
    }

    public static void trackDetailSearch(Context context, String query, String weShareId) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(query)) {
            map.put("query", query);
        }
        if (!TextUtils.isEmpty(weShareId)) {
            map.put("weshareid", weShareId);
        }
        StatsReporter.collect(context, "Detail_Search", map);
    }

}
