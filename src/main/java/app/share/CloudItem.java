/*
 * Builds a feed item from JSON by resolving its main content, then attaching optional cover,
 * action, progress, badge, label, image and nested child items. ContentProvider decides whether
 * the JSON is a single media item or a playlist-like entry whose first element becomes the
 * content. Identity comes from getId, which prefers the playlist id over the content id, and
 * equals and hashCode both rely on it. Copies are made by parsing the stored JSON again, so
 * runtime flags start over at their defaults.
 */
package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudItem extends ContentBase {

    private MediaItem2 content;
    private String extra = "";
    private PromoCard playlist;
    private Playlist subscription;
    private UserSession yupptvExtra;
    private Cover cover;
    private UserAgentConfig badge;
    private SourceSpec label;
    private List<CloudItem> children;
    protected Image image;
    protected Action action;
    private boolean autoPlay = true;
    private boolean loaded = false;
    private Order progress;
    private Integer score = null;

    public enum PlayState {
        INIT, PLAY, PAUSE, FINISH
    }


    public CloudItem() {
    }

    public CloudItem(JSONObject json) throws JSONException {
        this.parse(json);
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);

        // The entry type chosen here decides which branch below fills content and playlist.
        ContentEntry contentEntry = ContentProvider.parse(json);
        //保证 contentEntry 不空，否则崩溃
        if (contentEntry == null) {
            throw new JSONException("contentObject is empty! id is " + json.optString("id"));
        }

        if (contentEntry instanceof MediaItem2) {
            this.content = (MediaItem2) contentEntry;
        } else if (contentEntry instanceof BaseItem) {
            // A playlist must have at least one item, because its first item becomes the content
            // that later steps read PlayInfo from.
            playlist = (PromoCard) contentEntry;
            if (playlist.getItems().isEmpty()) {
                throw new JSONException("playlist is empty! id is " + json.optString("id"));
            }
            if (!playlist.getItems().isEmpty()) {
                content = playlist.getItem(0);
            }
        }

        subscription = json.has("subscription") ? new Playlist(json.getJSONObject("subscription")) : null;
        yupptvExtra = json.has("yupptv_extra") ? new UserSession(json.getJSONObject("yupptv_extra")) : null;

        // Everything below is derived from the content's PlayInfo, so an item whose content is not
        // Playable keeps only subscription and yupptvExtra.
        if (content instanceof Playable) {
            Playable.PlayInfo info = ((Playable) content).getPlayInfo();
            if (info.getActionJson() != null) {
                action = Action.parse(info.getActionJson());
            }
            if (info.getOrderJson() != null) {
                progress = new Order(0, 0, info.getOrderJson());
            }
            // With a playlist, the cover comes only from its provider, and badge and label stay
            // null.
            if (playlist != null) {
                if (playlist.getProvider() != null) {
                    cover = new Cover(playlist.getProvider());
                }
            } else {
                if (info.getCoverJson() != null) {
                    cover = new Cover(info.getCoverJson());
                } else {
                    // Falls back to reading a cover from the item's own JSON when PlayInfo has
                    // none.
                    cover = Cover.parse(json);
                }
                if (info.getUserAgentJson() != null) {
                    badge = new UserAgentConfig(info.getUserAgentJson());
                }
                if (info.getSourceJson() != null) {
                    label = new SourceSpec(info.getSourceJson());
                }
            }

            if (info instanceof ContainerBase.ContainerInfo) {
                ContainerBase.ContainerInfo container = (ContainerBase.ContainerInfo) info;
                if (container.getImageJson() != null) {
                    image = new Image(container.getImageJson());
                }

                JSONArray playItemsJsonArray = container.getChildrenJson();
                // Children stays null unless the array has at least one element.
                if (playItemsJsonArray != null && playItemsJsonArray.length() > 0) {
                    children = new ArrayList<>();
                    for (int i = 0; i < playItemsJsonArray.length(); i++) {
                        // Each child is parsed on its own, so a bad child is logged and skipped
                        // instead of failing the parent.
                        try {
                            children.add(new CloudItem(playItemsJsonArray.getJSONObject(i)));
                        } catch (JSONException e) {
                            Logger.error("SZCloudItem", "SZItem parse play list error!", e);
                        }
                    }
                }
            }
        }

    }

    /**
     * Playlist items are identified by the playlist id, so two items sharing a first element but
     * in different playlists compare unequal.
     */
    public String getId() {
        if (playlist != null) {
            return playlist.getId();
        }
        return content.getId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CloudItem szItem = (CloudItem) o;

        return TextUtils.equals(getId(), szItem.getId());
    }

    @Override
    public int hashCode() {
        String itemId = getId();
        return itemId != null ? itemId.hashCode() : 0;
    }

    /**
     * These playback flags are not read from JSON, so copy() gives them back their initial values.
     */
    private boolean finished = false;
    private boolean paused = false;
    private long lastUpdate = -1L;
    private boolean visible = true;
    private PlayState state = PlayState.INIT;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * The copy parses the same JSONObject reference, so both items share that object, and a parse
     * failure is rethrown as CloneNotSupportedException.
     */
    public CloudItem copy() throws CloneNotSupportedException {
        try {
            return new CloudItem(getJson());
        } catch (JSONException e) {
            throw new CloneNotSupportedException(e.getMessage());
        }
    }
}
