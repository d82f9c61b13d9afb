/*
 * Holds the views of one content row, with the entry it shows, so the row can be rebound without
 * new lookups.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ContentItemHolder extends BaseContentHolder {
    public ImageView thumbView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView infoView;
    public View bottomLine;
    public View operationView;
    /**
     * The entry this row shows.
     */
    public ContentEntry item;

    public ContentItemHolder() {
    }

    public ContentItemHolder(final int n, final int n2) {
        super(n, n2);
    }
}
