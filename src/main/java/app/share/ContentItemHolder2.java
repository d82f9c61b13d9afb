/*
 * Adds the group and child entries for a row, plus image-layout and icon views, to the checkable
 * holder.
 */
package app.share;

import android.view.View;

public class ContentItemHolder2 extends CheckableItemHolder {

    public ContentEntry group;

    public ContentEntry item;

    public View imageLayout;

    public View iconView;

    public ContentItemHolder2() {
        this(-1, -1);
    }

    public ContentItemHolder2(int checkOff, int checkOn) {
        super(checkOff, checkOn);
    }
}
