/*
 * Caches a group row's title, operation and image-layout views; createGroupView fills them and
 * obtainGroupView reads them.
 */
package app.share;

import android.view.View;
import android.widget.TextView;

public class GroupContentHolder extends BaseContentHolder {
    public TextView nameView;
    public View operationView;
    public View contentImageLayout;

    public GroupContentHolder() {
    }

    public GroupContentHolder(final int n, final int n2) {
        super(n, n2);
    }
}
