/*
 * Serves shared-media listings as JSON over HTTP. GET and POST both go through dispatch, which
 * reads the "request" parameter and chooses the list, count or recent writer. Each writer queries
 * the shared store field, then sets the JSON body, content type and a 200 status. A failure inside
 * a writer's try block becomes a 404 error, and bad parameters get a 400 error.
 */
package app.share;

import android.content.Context;
import android.util.Pair;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareZoneServlet extends BaseServlet {
    /**
     * Taken from the repository when the servlet is built and read by all three writers.
     */
    private ListingSource.Listing store = ShareZoneDatabase.getRepository();

    public ShareZoneServlet(Context context, String rootPath) {
        super(context, rootPath);
    }

    @Override
    public void doGet(HttpRequest request, HttpResponse2 response) {
        // Only GET responses are marked no-cache; POST goes straight to dispatch without it.
        response.setHeader("Cache-Control", "no-cache");
        dispatch(request, response);
    }

    @Override
    public void doPost(HttpRequest request, HttpResponse2 response) {
        dispatch(request, response);
    }

    private void dispatch(HttpRequest request, HttpResponse2 response) {
        Logger.d("ShareZoneServlet", "request get shared item!");
        Map<String, String> params = request.getParams();
        // Missing or empty parameters are rejected before the request name is read.
        if (params == null || params.size() == 0) {
            response.sendError(400, "Params Null");
            return;
        }
        String req = params.get("request");
        // Names match without regard to case. A missing "request" value is null, which matches no
        // branch and so reaches the final 400 whose message ends in "null".
        if ("list".equalsIgnoreCase(req)) {
            writeList(response);
        } else if ("count".equalsIgnoreCase(req)) {
            writeCounts(response);
        } else if ("recent".equalsIgnoreCase(req)) {
            int count;
            // Without a "count" parameter the default is 1. A value such as "abc" fails parsing
            // and returns 400. Any parsed integer is passed on unchanged.
            if (params.containsKey("count")) {
                try {
                    count = Integer.parseInt(params.get("count"));
                } catch (NumberFormatException e) {
                    response.sendError(400, "Bad Params.count:" + params.get("count"));
                    return;
                }
            } else {
                count = 1;
            }
            writeRecent(response, count);
        } else {
            response.sendError(400, "Bad Params.can not support this request:" + req);
        }
    }

    @Override
    protected boolean allowRequest(HttpRequest request, boolean allowed) {
        // Returns the caller's allow decision as given.
        return allowed;
    }

    private void writeCounts(HttpResponse2 response) {
        try {
            List<Pair<MediaType, Integer>> info = this.store.getTabCounts();
            JSONArray jArray = new JSONArray();
            for (Pair<MediaType, Integer> pair : info) {
                // An exception on one pair drops only that entry, so the rest of the array is
                // still sent. Each object holds one key, the type's string form, mapped to its
                // count.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put(pair.first.toString(), pair.second);
                    jArray.put(obj);
                } catch (Exception e) {
                }
            }
            response.getWriter().write(jArray.toString());
            response.setContentType("application/json; charset=UTF-8");
            response.statusCode = HttpURLConnection.HTTP_OK;
        } catch (Exception ex) {
            response.sendError(404, "get shared count failed, msg:" + ex.getMessage());
        }
    }

    private void writeList(HttpResponse2 response) {
        // This query runs before the try block, so its exceptions are not turned into a 404.
        List<MediaItem2> items = this.store.getItems();
        JSONObject overObj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (MediaItem2 item : items) {
                array.put(item.toJson());
            }
            // The body has the shape {"list": [...]}, with one element per item from toJson.
            overObj.put("list", array);
            response.getWriter().write(overObj.toString());
            response.setContentType("application/json; charset=UTF-8");
            response.statusCode = HttpURLConnection.HTTP_OK;
        } catch (Exception ex) {
            response.sendError(404, "get shared list failed, msg:" + ex.getMessage());
        }
    }

    private void writeRecent(HttpResponse2 response, int count) {
        List<MediaItem2> items;
        try {
            JSONObject overObj = new JSONObject();
            // The same count is passed for APP, MUSIC and VIDEO, and each result goes under its
            // type's string form.
            items = this.store.getItemsFor(MediaType.APP, count);
            JSONArray array = new JSONArray();
            for (MediaItem2 item : items) {
                array.put(item.toJson());
            }
            overObj.put(MediaType.APP.toString(), array);
            items = this.store.getItemsFor(MediaType.MUSIC, count);
            array = new JSONArray();
            for (MediaItem2 item2 : items) {
                array.put(item2.toJson());
            }
            overObj.put(MediaType.MUSIC.toString(), array);
            items = this.store.getItemsFor(MediaType.VIDEO, count);
            array = new JSONArray();
            for (MediaItem2 item3 : items) {
                array.put(item3.toJson());
            }
            overObj.put(MediaType.VIDEO.toString(), array);
            MediaType halfCurrent = this.store.getTab();
            // "latest" is added only when the store reports a non-null tab.
            if (halfCurrent != null) {
                overObj.put("latest", halfCurrent.toString());
            }
            // The body is written only after all three queries succeed, so a failure part way
            // sends just the error.
            response.getWriter().write(overObj.toString());
            response.setContentType("application/json; charset=UTF-8");
            response.statusCode = HttpURLConnection.HTTP_OK;
        } catch (Exception ex) {
            response.sendError(404, "get shared count failed, msg:" + ex.getMessage());
        }
    }
}
