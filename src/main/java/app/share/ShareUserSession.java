/*
 * Models one remote user offering apps for sharing, keyed by ShareUser_ plus the user id. Items
 * arrive as hot, update and uninstall lists; setItems copies them and keeps a combined list in
 * that order. getOrCreateRoot turns the three lists into a lazily built tree with one container
 * per non-empty list, counting games and other apps as it goes. A request state and a content
 * source for the user's chat travel with the session.
 */
package app.share;

import android.content.Context;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShareUserSession extends ChatEntry {
    private BaseItem sessionRoot;
    private ContentSource chatSession;
    private Context context;
    private final String userId;

    /**
     * Progress of a share request with this user; new sessions start IDLE.
     */
    public enum RequestState {
        IDLE,
        REQUEST,
        REJECTED,
        AGREED
    }

    private RequestState state;
    /**
     * Combined view of the three lists below, rebuilt by each setItems call.
     */
    private List<MediaItem2> allItems = new ArrayList();
    private List<MediaItem2> hotItems = new ArrayList();
    private List<MediaItem2> updateItems = new ArrayList();
    private List<MediaItem2> uninstallItems = new ArrayList();
    /**
     * Both counts grow only while the tree is built, so they reflect the items present at the
     * first getOrCreateRoot call.
     */
    private int appCount = 0;
    private int gameCount = 0;
    public boolean selected = false;
    private Map<String, AppItem> users = new HashMap();

    public ShareUserSession(Context context, AppConfig appConfig, List<MediaItem2> hot, List<MediaItem2> update, List<MediaItem2> uninstall) {
        super(toShareId(appConfig.id));
        this.context = context;
        this.userId = appConfig.id;
        this.state = RequestState.IDLE;
        this.chatSession = new ShareUserContentSource(context, appConfig.id, appConfig.icon, String.valueOf(appConfig.iconIndex), true);
        setItems(hot, update, uninstall);
    }

    public String getUserId() {
        return this.userId;
    }

    public ContentSource getChatSession() {
        return this.chatSession;
    }

    /**
     * Lists are copied, not kept, so later changes to the arguments do not show here; all three
     * must be non-null. Example: hot [a], update [b, c], uninstall [] gives allItems [a, b, c]. A
     * tree already built by getOrCreateRoot is not rebuilt by this call.
     */
    public void setItems(List<MediaItem2> hot, List<MediaItem2> update, List<MediaItem2> uninstall) {
        this.allItems.clear();
        this.hotItems.clear();
        this.updateItems.clear();
        this.uninstallItems.clear();
        this.hotItems.addAll(hot);
        this.updateItems.addAll(update);
        this.uninstallItems.addAll(uninstall);
        this.allItems.addAll(this.hotItems);
        this.allItems.addAll(this.updateItems);
        this.allItems.addAll(this.uninstallItems);
    }

    public BaseItem getOrCreateRoot() {
        // Built once and cached; later calls, even after setItems, return the same tree.
        if (this.sessionRoot == null) {
            this.sessionRoot = createNode(MediaType.APP, this.userId, MediaType.APP.toString());
            if (this.hotItems.size() > 0) {
                // Only the first hot item is marked selected; update and uninstall items keep
                // whatever selection they had.
                MessageStateHelper.setSelected(this.hotItems.get(0), true);
                // Each group node takes its id from the first item in its list and its title from
                // a string resource.
                addGroup(createNode(MediaType.APP, this.hotItems.get(0).getId(), this.context.getString(R.string.share_session_request_group_hot)), this.hotItems);
            }
            if (this.updateItems.size() > 0) {
                addGroup(createNode(MediaType.APP, this.updateItems.get(0).getId(), this.context.getString(R.string.share_session_request_group_update)), this.updateItems);
            }
            if (this.uninstallItems.size() > 0) {
                addGroup(createNode(MediaType.APP, this.uninstallItems.get(0).getId(), this.context.getString(R.string.share_session_request_group_uninstall)), this.uninstallItems);
            }
        }
        return this.sessionRoot;
    }

    public List<MediaItem2> getAllItems() {
        return this.allItems;
    }

    public void setState(RequestState requestState) {
        this.state = requestState;
    }

    public RequestState getState() {
        return this.state;
    }

    /**
     * The constructor uses this, so the session's key, and with it its equality, comes from the
     * user id; id 7 gives ShareUser_7.
     */
    public static final String toShareId(String id) {
        return "ShareUser_" + id;
    }

    /**
     * Nodes carry their id and display name in a data bundle under the keys id and name.
     */
    private BaseItem createNode(MediaType mediaType, String id, String name) {
        DataBundle dataBundle = new DataBundle();
        dataBundle.put("id", (Object) id);
        dataBundle.put("name", (Object) name);
        return new BaseItem(mediaType, dataBundle);
    }

    /**
     * Every item must be an AppItem, since the cast throws otherwise. Games increment gameCount
     * and every other category increments appCount.
     */
    private void addGroup(BaseItem baseItem, List<MediaItem2> list) {
        this.sessionRoot.addContainer(baseItem);
        for (MediaItem2 mediaItem2 : list) {
            baseItem.addItem(mediaItem2);
            if (((AppItem) mediaItem2).getCategory() == AppKind.Category.GAME) {
                this.gameCount++;
            } else {
                this.appCount++;
            }
        }
    }

    /**
     * Replaces the map reference rather than copying the entries.
     */
    public void setUsers(Map<String, AppItem> map) {
        this.users = map;
    }
}
