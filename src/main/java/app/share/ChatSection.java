/*
 * Holds one chat-list section: id, UserProfile type, title, subtitle, four timestamps and its own
 * list of TransferItem2 entries. The constructor fills that list by copying, replaceItems swaps
 * its contents, and the collapsed state lives in BaseModel extras under the key "collapse".
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

public class ChatSection extends BaseModel {

    private long id;
    private UserProfile type;
    private String subtitle;
    private String title;
    private long startTime;
    private long endTime;
    private long createdTime;
    private long updatedTime;
    private boolean collapsed;
    private List<TransferItem2> items = new ArrayList<TransferItem2>();

    public ChatSection(long id,
                       UserProfile type,
                       String title,
                       String subtitle,
                       long startTime,
                       long endTime,
                       long createdTime,
                       long updatedTime,
                       boolean collapsed,
                       List<TransferItem2> items) {
        this.id = id;
        this.type = type;
        this.subtitle = subtitle;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
        this.collapsed = collapsed;
        // Copies the given elements, so later changes to the caller's list do not reach this
        // section; a null list throws NullPointerException.
        this.items.addAll(items);
    }

    public long getId() {
        return id;
    }

    public UserProfile getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Returns the live internal list, so edits made through it change this section.
     */
    public List<TransferItem2> getItems() {
        return items;
    }

    public void replaceItems(List<TransferItem2> items) {
        // Clearing first means that passing the list returned by getItems leaves the section
        // empty.
        this.items.clear();
        this.items.addAll(items);
    }

    public boolean isCollapsed() {
        // Returns true when no "collapse" extra has been set.
        return getBooleanExtra("collapse", true);
    }

    public void setCollapsed(boolean collapsed) {
        putBooleanExtra("collapse", collapsed);
    }
}
