package app.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the content picker's pages (files, photos, videos, music, apps): a frame that its page
 * inflates into, the loader that gives it its containers, and the pick statistics of the page.
 */
public abstract class BaseContentView extends FrameLayout {

    /**
     * Gives a page the container at path, loaded from the source; invalidate reloads a cached one.
     */
    public interface DataLoader {
        BaseItem loadData(ContentSource contentSource, BaseItem parent, String path, boolean invalidate)
                throws LoadException;
    }

    protected DataLoader dataLoader;

    /**
     * What the user picked on this page, read by the pager for its statistics.
     */
    public PickStats loadTask;

    public BaseContentView(Context context) {
        super(context);
    }

    public BaseContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDataLoader(DataLoader dataLoader) {
        this.dataLoader = dataLoader;
    }

    /**
     * Told when the user checks or unchecks an item of the page.
     */
    public interface SelectionListener {
        void onItemSelected(View view, boolean checked, ContentEntry entry);
    }

    /**
     * The items a page shows and which of them are checked; the check state is shared through
     * MessageStateHelper, which the item adapters read when they bind a row.
     */
    public static class SelectionTracker {
        private final List<MediaItem2> items = new ArrayList<MediaItem2>();
        private final Set<ContentEntry> selected = new LinkedHashSet<ContentEntry>();

        public void setItems(List<MediaItem2> newItems) {
            items.clear();
            items.addAll(newItems);
        }

        public void select(ContentEntry entry, boolean checked) {
            if (checked) {
                selected.add(entry);
            } else {
                selected.remove(entry);
            }
            MessageStateHelper.setSelected(entry, checked);
        }

        /** Marks an item checked before the page reports it to its listener. */
        public void preselect(ContentEntry entry, boolean checked) {
            select(entry, checked);
        }

        public boolean isSelected(ContentEntry entry) {
            return selected.contains(entry);
        }

        public int getSelectedCount() {
            return selected.size();
        }

        public void clear() {
            for (ContentEntry entry : selected) {
                MessageStateHelper.setSelected(entry, false);
            }
            selected.clear();
        }
    }

    protected final SelectionTracker selectionTracker = new SelectionTracker();

    protected SelectionListener selectionListener;

    /** The list the page shows now; canScroll reads it. */
    protected AbsListView boundList;

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Makes list the shown one: a tap on a row checks or unchecks its item.
     */
    protected void bindListView(AbsListView list, final ListAdapter adapter) {
        boundList = list;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                if (item instanceof ContentEntry) {
                    toggle(view, (ContentEntry) item);
                }
            }
        });
    }

    /**
     * Makes the grouped list the shown one, with its first expandCount groups open: a tap on a
     * child checks or unchecks it.
     */
    protected void bindExpandableListView(ExpandableListView list, final BaseExpandableListAdapter adapter,
                                          int expandCount) {
        boundList = list;
        for (int i = 0; i < expandCount && i < adapter.getGroupCount(); i++) {
            list.expandGroup(i);
        }
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                Object item = adapter.getChild(groupPosition, childPosition);
                if (!(item instanceof ContentEntry)) {
                    return false;
                }
                toggle(view, (ContentEntry) item);
                return true;
            }
        });
    }

    private void toggle(View view, ContentEntry entry) {
        boolean checked = !selectionTracker.isSelected(entry);
        selectionTracker.select(entry, checked);
        notifyListChanged();
        if (selectionListener != null) {
            selectionListener.onItemSelected(view, checked, entry);
        }
    }

    private void notifyListChanged() {
        if (boundList == null) {
            return;
        }
        Object adapter = boundList instanceof ExpandableListView
                ? ((ExpandableListView) boundList).getExpandableListAdapter() : boundList.getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        } else if (adapter instanceof BaseExpandableListAdapter) {
            ((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
        }
    }

    /** True while the shown list is scrolled away from its top. */
    public boolean canScroll() {
        return boundList != null && boundList.canScrollVertically(-1);
    }

    public boolean hasSelectedItems() {
        return selectionTracker.getSelectedCount() > 0;
    }

    public void setItemChecked(ContentEntry entry, boolean checked) {
        selectionTracker.select(entry, checked);
        notifyListChanged();
    }

    public void clearChecked() {
        selectionTracker.clear();
        notifyListChanged();
    }

    /**
     * The portal name that operations started from this page report.
     */
    protected abstract String getOperateContentPortal();
}
