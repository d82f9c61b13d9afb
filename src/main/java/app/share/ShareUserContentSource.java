package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The content a peer of the share session offers, read over HTTP from the transfer server of the
 * peer (its host, port and token in the peer's AppConfig). A group's id is its path on the peer,
 * which answers with {"list": [item, ...]} (MediaItem2.toJson); thumbnails come from the peer's
 * "/download" like the files themselves.
 */
public class ShareUserContentSource extends ContentSource {

    private static final String TAG = "ShareUserContentSource";

    private final Context context;
    private final String userId;
    /** The peer's avatar, as its config gives it. */
    private final String icon;
    private final String iconIndex;
    /** Whether thumbnails are asked of the peer; without, items show no thumbnail. */
    private final boolean loadThumbnails;

    public ShareUserContentSource(Context context, String userId, String icon, String iconIndex, boolean loadThumbnails) {
        this.context = context;
        this.userId = userId;
        this.icon = icon;
        this.iconIndex = iconIndex;
        this.loadThumbnails = loadThumbnails;
    }

    @Override
    public BaseItem createContainer(MediaType type, String id) throws LoadException {
        DataBundle data = new DataBundle();
        data.put("id", id);
        data.put("name", id);
        BaseItem container = new BaseItem(type, data);
        loadContainer(container);
        return container;
    }

    @Override
    public void loadContainer(BaseItem container) throws LoadException {
        MediaType type = container.getMediaType();
        Uri.Builder builder = peerUrl(container.getId())
                .appendQueryParameter("metadatatype", String.valueOf(type).toLowerCase());
        String body;
        try {
            body = fetch(builder).string();
        } catch (IOException e) {
            throw new LoadException("load " + container.getId() + " from " + userId + " failed", e);
        }
        List<MediaItem2> items = new ArrayList<MediaItem2>();
        try {
            JSONArray list = new JSONObject(body).optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                MediaType itemType = json.has("type") ? MediaType.fromString(json.getString("type")) : type;
                items.add(TransferTaskFactory.create(itemType, json));
            }
        } catch (JSONException e) {
            throw new LoadException("bad list of " + container.getId() + " from " + userId, e);
        }
        container.setItems(null, items);
    }

    @Override
    public Bitmap loadBitmap(MediaItem2 item) throws LoadException {
        if (!loadThumbnails) {
            return null;
        }
        Uri.Builder builder = peerUrl("download")
                .appendQueryParameter("metadatatype", String.valueOf(item.getMediaType()).toLowerCase())
                .appendQueryParameter("metadataid", item.getId())
                .appendQueryParameter("filetype", "thumbnail");
        try {
            ResponseBody body = fetch(builder);
            InputStream in = body.byteStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                body.close();
            }
        } catch (IOException e) {
            throw new LoadException("thumbnail of " + item.getId() + " from " + userId + " failed", e);
        }
    }

    @Override
    public void markLoaded(Context context, MediaType type, String id) {
        // What a peer offers is asked for afresh each time, so there is no load time to keep.
        Logger.d(TAG, "shown " + type + " " + id + " of " + userId);
    }

    /** The url of the path on the peer's transfer server. */
    private Uri.Builder peerUrl(String path) throws LoadException {
        AppConfig config = PeerConfigLoader.load(userId);
        if (config == null || config.host == null || config.port <= 0) {
            throw new LoadException("no address for peer " + userId);
        }
        Uri.Builder builder = new Uri.Builder()
                .scheme("http")
                .encodedAuthority(config.host + ":" + config.port)
                .path("/" + path);
        if (config.token != null) {
            builder.appendQueryParameter("token", config.token);
        }
        return builder;
    }

    /** The body of a successful GET; the caller closes it. */
    private static ResponseBody fetch(Uri.Builder builder) throws IOException {
        Request request = new Request.Builder().url(builder.build().toString()).get().build();
        Response response = HttpClientHolder.getClient().newCall(request).execute();
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + request.url());
        }
        return response.body();
    }
}
