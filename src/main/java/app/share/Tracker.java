/*
 * Reports show and click events for popups, view elements (VE) and list items. Each full overload
 * sends two StatsReporter events. The first uses a fixed name such as Popup_Show or VE_Click, with
 * pve_cur, context_cur and extras packed as one JSON string. The second is named by appending
 * pve_cur with slashes turned into underscores, and its params are a copy of extras plus
 * context_cur (and action, for popup clicks). The short overloads pass null for the arguments they
 * omit. Exceptions inside the try are swallowed, so a failure in the first send also skips the
 * second.
 */
package app.share;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tracker {

    public static void showPopup(String pagePath) {
        showPopup(pagePath, null, null);
    }

    public static void showPopup(String pagePath, String sub_path, Map<String, String> extras) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("pve_cur", pagePath + "/0");  // Popup's pve_cur is always *_/0
        // A null sub_path still leaves a context_cur key, with a null value.
        params.put("context_cur", sub_path);
        try {
            // Here an empty extras map adds no extras key.
            if (extras != null && ! extras.isEmpty()) {
                JSONObject extra = new JSONObject(extras);
                params.put("extras", extra.toString());
            }
            StatsReporter.collect(AppContext.get(), "Popup_Show", params);

            // The copy leaves the caller's map unchanged, and a non-empty sub_path overrides any
            // context_cur key in extras.
            LinkedHashMap<String, String> par = extras == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(extras);
            if (!TextUtils.isEmpty(sub_path)) {
                par.put("context_cur", sub_path);
            }
            // pagePath "Home/SysPemDlg" gives the event "Popup_ShowHome_SysPemDlg_0".
            String event_id = "Popup_Show" + (pagePath + "/0").replaceAll("/", "_");
            StatsReporter.collect(AppContext.get(), event_id, par);
        } catch (Exception e) {

        }
    }

    public static void clickPopup(String pagePath) {
        // Both short forms pass null for sub_path and extras; the one-argument form also passes a
        // null action.
        clickPopup(pagePath, null);
    }

    public static void clickPopup(String pagePath, String action) {
        clickPopup(pagePath, null, action, null);
    }

    public static void clickPopup(String pagePath, String sub_path, String action, Map<String, String> extras) {
        HashMap<String, String> params = new LinkedHashMap<>();
        // action is concatenated straight onto pagePath, e.g. "X/SysPemDlg" + "/Ok" gives
        // "X/SysPemDlg/Ok". A null action appends nothing.
        params.put("pve_cur", pagePath + (action == null ? "" : action));
        params.put("context_cur", sub_path);
        // action is stored as given, null included.
        params.put("action", action);

        try {
            // Unlike showPopup, an empty extras map is still packed and gives extras "{}".
            if (extras != null) {
                JSONObject extra = new JSONObject(extras);
                params.put("extras", extra.toString());
            }
            StatsReporter.collect(AppContext.get(), "Popup_Click", params);

            LinkedHashMap<String, String> par = extras == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(extras);
            if (!TextUtils.isEmpty(sub_path)) {
                par.put("context_cur", sub_path);
            }
            // action is added last, so it overrides any action key already in extras.
            if (!TextUtils.isEmpty(action)) {
                par.put("action", action);
            }

            // Built from the same text as pve_cur, so "Home/SysPemDlg" with "/Ok" gives
            // "Popup_ClickHome_SysPemDlg_Ok".
            String event_id = "Popup_Click" + (pagePath + (action == null ? "" : action)).replaceAll("/", "_");
            StatsReporter.collect(AppContext.get(), event_id, par);
        } catch (Exception e) {

        }
    }


    public static void showVe(String pve_cur) {
        showVe(pve_cur, null, null);
    }

    public static void showVe(String pve_cur, String sub_pve_cur, Map<String, String> extras) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("pve_cur", pve_cur);
        params.put("context_cur", sub_pve_cur);
        try {
            // As in showPopup, an empty extras map adds no extras key.
            if (extras != null && ! extras.isEmpty()) {
                JSONObject extra = new JSONObject(extras);
                params.put("extras", extra.toString());
            }
            StatsReporter.collect(AppContext.get(), "VE_Show", params);
            LinkedHashMap<String, String> par = extras == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(extras);
            if (!TextUtils.isEmpty(sub_pve_cur)) {
                par.put("context_cur", sub_pve_cur);
            }
            // pve_cur "/feed/card" gives "VE_Show_feed_card". A null pve_cur throws here after
            // VE_Show has been sent.
            String event_id = "VE_Show" + pve_cur.replaceAll("/", "_");
            StatsReporter.collect(AppContext.get(), event_id, par);
        } catch (Exception e) {

        }
    }

    public static void clickVe(String pve_cur) {
        clickVe(pve_cur, null, null);
    }

    public static void clickVe(String pve_cur, String sub_pve_cur, Map<String, String> extras) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("pve_cur", pve_cur);
        params.put("context_cur", sub_pve_cur);
        try {
            // An empty extras map is still packed as "{}" here, as in clickPopup and both
            // list-item methods.
            if (extras != null ){
                JSONObject extra = new JSONObject(extras);
                params.put("extras", extra.toString());
            }
            StatsReporter.collect(AppContext.get(), "VE_Click", params);
            LinkedHashMap<String, String> par = extras == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(extras);
            if (!TextUtils.isEmpty(sub_pve_cur)) {
                par.put("context_cur", sub_pve_cur);
            }
            // pve_cur "/feed/card" gives "VE_Click_feed_card"; a null pve_cur throws after
            // VE_Click has been sent.
            String event_id = "VE_Click" + pve_cur.replaceAll("/", "_");
            StatsReporter.collect(AppContext.get(), event_id, par);
        } catch (Exception e) {

        }
    }

    public static void showListItem(String pve_cur) {
        showListItem(pve_cur, null, null);
    }

    /**
     * Same two-report flow as the VE methods under ListItem_Show, except that empty extras are
     * still packed as "{}".
     */
    public static void showListItem(String pve_cur, String sub_pve_cur, Map<String, String> extras) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("pve_cur", pve_cur);
        params.put("context_cur", sub_pve_cur);
        try {
            if (extras != null ){
                JSONObject extra = new JSONObject(extras);
                params.put("extras", extra.toString());
            }
            StatsReporter.collect(AppContext.get(), "ListItem_Show", params);
            LinkedHashMap<String, String> par = extras == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(extras);
            if (!TextUtils.isEmpty(sub_pve_cur)) {
                par.put("context_cur", sub_pve_cur);
            }
            // pve_cur "/list/3" gives "ListItem_Show_list_3".
            String event_id = "ListItem_Show" + pve_cur.replaceAll("/", "_");
            StatsReporter.collect(AppContext.get(), event_id, par);
        } catch (Exception e) {

        }
    }

    public static void clickListItem(String pve_cur) {
        clickListItem(pve_cur, null, null);
    }

    /**
     * Same two-report flow under ListItem_Click, with empty extras packed as "{}".
     */
    public static void clickListItem(String pve_cur, String sub_pve_cur, Map<String, String> extras) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("pve_cur", pve_cur);
        params.put("context_cur", sub_pve_cur);
        try {
            if (extras != null ){
                JSONObject extra = new JSONObject(extras);
                params.put("extras", extra.toString());
            }
            StatsReporter.collect(AppContext.get(), "ListItem_Click", params);
            LinkedHashMap<String, String> par = extras == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(extras);
            if (!TextUtils.isEmpty(sub_pve_cur)) {
                par.put("context_cur", sub_pve_cur);
            }
            // pve_cur "/list/3" gives "ListItem_Click_list_3"; a null pve_cur throws after
            // ListItem_Click has been sent.
            String event_id = "ListItem_Click" + pve_cur.replaceAll("/", "_");
            StatsReporter.collect(AppContext.get(), event_id, par);
        } catch (Exception e) {

        }
    }

}
