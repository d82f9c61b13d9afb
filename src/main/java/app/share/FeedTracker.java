/*
 * Reports feed load results as click events with parameters: refresh and load-more for discovery,
 * topic detail and explore, plus a ping result. Each method starts from buildParams, which holds
 * the status, the duration as text and the current network type. It then adds a tag or pageNum
 * where one applies and sends the map under a fixed event name through trackClickWithParams.
 */
package app.share;

import android.content.Context;

import java.util.HashMap;

public class FeedTracker extends DurationFormatter{

    /**
     * A raw HashMap lets callers add more keys. The duration is sent as decimal text, so 250
     * becomes "250".
     */
    private static HashMap buildParams(String checkStatus, long duration){
        HashMap map = new HashMap<>();
        map.put("status", checkStatus);
        map.put("duration", String.valueOf(duration));
        map.put("network", NetworkUtil.getNetworkType());
        return map;
    }

    public static void trackDiscoveryLoadMore(Context ctx, String checkStatus, long duration, String pageFrom) {
        HashMap map = buildParams(checkStatus, duration);
        // pageFrom is stored under "tag"; a null is stored as a null value.
        map.put("tag", pageFrom);
        trackClickWithParams(ctx, "Discovery_Loadmore", map);
    }

    public static void trackDiscoveryRefresh(Context ctx, String checkStatus, long duration, String pageFrom) {
        HashMap map = buildParams(checkStatus, duration);
        map.put("tag", pageFrom);
        trackClickWithParams(ctx, "Discovery_Refresh", map);
    }

    public static void trackTopicLoadMore(Context ctx, String checkStatus, long duration) {
        HashMap map = buildParams(checkStatus, duration);
        trackClickWithParams(ctx, "Topicdetail_Loadmore", map);
    }

    public static void trackTopicRefresh(Context ctx, String checkStatus, long duration) {
        HashMap map = buildParams(checkStatus, duration);
        trackClickWithParams(ctx, "Topicdetail_Refresh", map);
    }

    public static void trackExploreLoadMore(Context ctx, String checkStatus, long duration, int pageNum) {
        HashMap map = buildParams(checkStatus, duration);
        // pageNum is sent as text, so 3 becomes "3".
        map.put("pageNum", String.valueOf(pageNum));
        trackClickWithParams(ctx, "Explore_Loadmore", map);
    }

    public static void trackExploreRefresh(Context ctx, String checkStatus, long duration, int pageNum) {
        HashMap map = buildParams(checkStatus, duration);
        map.put("pageNum", String.valueOf(pageNum));
        trackClickWithParams(ctx, "Explore_Refresh", map);
    }

    public static void trackPingResult(Context ctx, String pingResult, long avg) {
        // The ping result is stored under the status key and avg under the duration key.
        HashMap map = buildParams(pingResult, avg);
        trackClickWithParams(ctx, "ping_result", map);
    }

}
