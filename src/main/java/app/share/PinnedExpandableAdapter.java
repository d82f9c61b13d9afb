package app.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.meldalia.imt.widget.PinnedExpandableListView;

/**
 * Adapter of a {@link PinnedExpandableListView}: besides the group and child rows it draws the
 * header that stays pinned at the top of the list for the group being scrolled through.
 */
public abstract class PinnedExpandableAdapter extends BaseExpandableListAdapter {
    protected PinnedExpandableListView listView;

    public PinnedExpandableListView getListView() {
        return listView;
    }

    /**
     * The pinned header of a group; convertView is the previous header to reuse, or null.
     */
    public abstract View getPinnedGroupView(int groupPosition, View convertView, ViewGroup parent);
}
