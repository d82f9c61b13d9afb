/*
 * Records notification show and click events by sending each one twice through StatsReporter. The
 * first report goes under a fixed event name, with pve_cur, context_cur and a non-empty extras map
 * packed as one JSON string. The second goes under a name built from pve_cur, with a flat copy of
 * extras as its parameters. Any exception inside the try is swallowed, so a failure in the first
 * send also skips the second.
 */
package app.share;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 通知埋点
 *
 */
public class Analytics {

    /**
     * 通知 展示 埋点
     * @param pve_cur 事件名称
     * @param context_cur 页面地址
     * @param extras 事件参数，可为空
     */
    public static void showNotification(String pve_cur, String context_cur, LinkedHashMap<String, String> extras){
        // A LinkedHashMap keeps the keys in insertion order: pve_cur, context_cur, then extras.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("pve_cur", pve_cur);
        params.put("context_cur", context_cur);

        try {
            // Extras are nested only when non-empty, so an empty map adds no extras key at all.
            if (extras != null && !extras.isEmpty()){
                JSONObject extra = new JSONObject(extras);
                params.put("extras", extra.toString());
            }
            StatsReporter.collect(AppContext.get(), "Notification_Show", params);
            // The second report works on a copy, so the caller's map is not changed; a non-empty
            // context_cur overrides any context_cur key already in extras.
            LinkedHashMap<String, String> par = extras == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(extras);
            if (!TextUtils.isEmpty(context_cur)) {
                par.put("context_cur", context_cur);
            }
            // Slashes become underscores, so pve_cur "/a/b" gives "Notification_Show_a_b". A null
            // pve_cur throws here after the first report has gone out, and the catch swallows it.
            String event_id = "Notification_Show" + pve_cur.replaceAll("/", "_");
            StatsReporter.collect(AppContext.get(), event_id, par);
        } catch (Exception e) {

        }
    }

    /**
     * 通知 点击 埋点
     * @param pve_cur 事件名称
     * @param context_cur 页面地址
     * @param extras 事件参数，可为空
     */
    public static void clickNotification(String pve_cur, String context_cur, LinkedHashMap<String, String> extras){
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("pve_cur", pve_cur);
        params.put("context_cur", context_cur);

        try {
            if (extras != null && ! extras.isEmpty()){
                JSONObject extra = new JSONObject(extras);
                params.put("extras", extra.toString());
            }
            StatsReporter.collect(AppContext.get(), "Notification_Click", params);

            LinkedHashMap<String, String> par = extras == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(extras);
            if (!TextUtils.isEmpty(context_cur)) {
                par.put("context_cur", context_cur);
            }
            // Same two-report sequence as showNotification under the Notification_Click prefix;
            // pve_cur "/a/b" gives "Notification_Click_a_b".
            String event_id = "Notification_Click" + pve_cur.replaceAll("/", "_");
            StatsReporter.collect(AppContext.get(), event_id, par);
        } catch (Exception e) {

        }
    }
}
