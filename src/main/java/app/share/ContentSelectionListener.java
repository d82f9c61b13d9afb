/*
 * Callbacks that report changes in item, group and overall selection state to an observer.
 */
package app.share;

import android.view.View;

public interface ContentSelectionListener {
    void onSelectionChanged();

    void onItemCheckChanged(View view, boolean checked, BaseItem item);

    void onGroupCheckChanged(View view, boolean checked, ContentEntry entry);

    void onGroupSelected(ContentEntry entry);

    void onChildSelected(ContentEntry entry, BaseItem item);

}
