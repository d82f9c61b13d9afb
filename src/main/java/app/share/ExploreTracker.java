/*
 * Sends the Explore tab's analytics events through Tracker, each named by an EventBuilder path
 * and, for clicks on list entries, carrying an ordered map of parameters.
 */
package app.share;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class ExploreTracker {
    public static void trackExplore() {
        Tracker.showVe(EventBuilder.of("/Explore")
                .append("/0")
                .append("/0").build());
    }

    /**
     * Sends a view event, not a click event. The title comes from cursor, and uuid, name and num
     * come from the first attachment, as empty strings when that attachment is null. Codes 1 to 4
     * map to Trending, Topic, User and NewMovie; any other code sends nothing.
     */
    public static void trackCardClick(SearchResult result) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(result.cursor)) {
            params.put("title", result.cursor);
        }
        if (result != null && result.items != null && result.items.size() > 0) {
            Attachment attachment = result.items.get(0);
            params.put("uuid", attachment == null ? "" : String.valueOf(attachment.getUuid()));
            params.put("name", attachment == null ? "" : attachment.getName());
            params.put("num", attachment == null ? "" : String.valueOf(attachment.getCount()));
        }
        String sub = null;
        if (result.code == 2) {
            sub = "/Topic";
        } else if (result.code == 3) {
            sub = "/User";
        } else if (result.code == 1) {
            sub = "/Trending";
        } else if (result.code == 4) {
            sub = "/NewMovie";
        }
        if (!TextUtils.isEmpty(sub)) {
            Tracker.showVe(EventBuilder.of("/Explore")
                    .append(sub)
                    .append("/0").build(), null, params);
        }
    }

    /**
     * LinkedHashMap keeps the query, title and rank order, and rank is sent as its decimal string,
     * for example "4".
     */
    public static void trackTrendingClick(String query, String title, int rank) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("query", query);
        params.put("title", title);
        params.put("rank", String.valueOf(rank));
        Tracker.clickVe(EventBuilder.of("/Explore")
                .append("/Trending")
                .append("/0").build(), null, params);
    }

    public static void trackUserClick(String username, String title, int rank) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("username", username);
        params.put("title", title);
        params.put("rank", String.valueOf(rank));
        Tracker.clickVe(EventBuilder.of("/Explore")
                .append("/User")
                .append("/0").build(), null, params);
    }

    public static void trackTopicClick(String topic, String title, int rank) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("topicname", topic);
        params.put("title", title);
        params.put("rank", String.valueOf(rank));
        Tracker.clickVe(EventBuilder.of("/Explore")
                .append("/Topic")
                .append("/0").build(), null, params);
    }

    public static void trackSearchClick(){
        Tracker.clickVe(EventBuilder.of("/Explore")
                .append("/Search")
                .append("/0").build());
    }
}
