/*
 * A list item that holds its own copy of FolderItems, plus a title and a count. It reports its
 * expanded state through ItemGroup so that the adapter can insert or remove its children.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGroup extends ItemGroup {

    private List<FolderItem> items = new ArrayList<>();
    private String title;
    private int count;

    public FavoriteGroup(List<FolderItem> data,int count,String title) {
        this.count = count;
        // Copies the given list, so later changes to data do not reach the group.
        items.addAll(data);
        this.title = title;
    }

    @Override
    public List getItems() {
        return items;
    }

    @Override
    public boolean isExpanded() {
        return super.isExpanded();
    }

    public String getTitle() {
        return title;
    }
}
