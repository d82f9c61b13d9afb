/*
 * Caches a group row's name, operation view and image layout. The adapter's bindCheckState gives
 * this type the on mode.
 */
package app.share;

import android.view.View;
import android.widget.TextView;

public class ContentViewHolder extends ContentItemHolder2 {

    public TextView nameView;

    public View operationView;

    public View imageLayoutView;

    public ContentViewHolder() {
        this(-1, -1);
    }

    public ContentViewHolder(int checkOff, int checkOn) {
        super(checkOff, checkOn);
    }
}
