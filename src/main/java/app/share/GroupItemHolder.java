/*
 * Adds title, size, subtitle, icon-layout and divider views to the content holder. The adapter's
 * bindCheckState gives it the off mode.
 */
package app.share;

import android.view.View;
import android.widget.TextView;

public class GroupItemHolder extends ContentItemHolder2 {

    public TextView titleView;

    public TextView sizeView;

    public TextView subtitleView;

    public View iconLayout;

    public View dividerView;

    public GroupItemHolder() {
        this(-1, -1);
    }

    public GroupItemHolder(int checkOff, int checkOn) {
        super(checkOff, checkOn);
    }
}
