package app.share;

import android.view.View;

/**
 * Base view holder; n and n2 (check drawables) pass straight to CheckableItemHolder.
 */
public class BaseContentHolder extends CheckableItemHolder {
    public BaseItem content;
    public ContentEntry group;
    public View imageContainer;

    public BaseContentHolder() {
    }

    public BaseContentHolder(final int n, final int n2) {
        super(n, n2);
    }
}
