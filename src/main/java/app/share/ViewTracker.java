package app.share;

import java.util.Map;

/**
 * Stand-in for the view-event analytics: shows and clicks of screens ("Ve"), popups and list
 * items, and other tracked steps, each with its PathBuilder path, an optional action or portal
 * and extra values. Nothing is sent anywhere; each event is written to the log.
 */
public final class ViewTracker {

    private static final String TAG = "ViewTracker";

    private ViewTracker() {
    }

    private static void report(String event, String path, String action, String portal,
                               Map<String, ?> values) {
        StringBuilder sb = new StringBuilder(event).append(' ').append(path);
        if (action != null) {
            sb.append(" action=").append(action);
        }
        if (portal != null) {
            sb.append(" portal=").append(portal);
        }
        if (values != null && !values.isEmpty()) {
            sb.append(' ').append(values);
        }
        Logger.debug(TAG, sb.toString());
    }

    public static void showVe(String path) {
        report("show_ve", path, null, null, null);
    }

    public static void showVe(String path, String portal, Map<String, ?> values) {
        report("show_ve", path, null, portal, values);
    }

    public static void clickVe(String path) {
        report("click_ve", path, null, null, null);
    }

    public static void clickVe(String path, String portal, Map<String, ?> values) {
        report("click_ve", path, null, portal, values);
    }

    public static void showPopup(String path) {
        report("show_popup", path, null, null, null);
    }

    public static void showPopup(String path, String portal, Map<String, ?> values) {
        report("show_popup", path, null, portal, values);
    }

    public static void clickPopup(String path) {
        report("click_popup", path, null, null, null);
    }

    public static void clickPopup(String path, String action) {
        report("click_popup", path, action, null, null);
    }

    public static void clickPopup(String path, String portal, String action, Map<String, ?> values) {
        report("click_popup", path, action, portal, values);
    }

    public static void showListItem(String path) {
        report("show_list_item", path, null, null, null);
    }

    public static void clickListItem(String path) {
        report("click_list_item", path, null, null, null);
    }

    public static void clickListItem(String path, String portal, Map<String, ?> values) {
        report("click_list_item", path, null, portal, values);
    }

    public static void reportShow(String path) {
        report("show", path, null, null, null);
    }

    public static void reportClick(String path, String action) {
        report("click", path, action, null, null);
    }

    public static void track(String path) {
        report("track", path, null, null, null);
    }

    public static void track(String path, String portal, Map<String, ?> values) {
        report("track", path, null, portal, values);
    }

    public static void track(String path, String portal, String action, Map<String, ?> values) {
        report("track", path, action, portal, values);
    }

    public static void trackEvent(String path, String portal, Map<String, ?> values) {
        report("track", path, null, portal, values);
    }
}
