package app.share;

import java.util.List;

/**
 * A collapsible group of list rows: the rows it holds and whether they are shown.
 */
public abstract class ItemGroup extends ListItem {
    private boolean expanded;

    public abstract List getItems();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
