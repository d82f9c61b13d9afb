package app.share;

import android.view.View;

/**
 * Base view holder; n and n2 pass straight to BaseViewHolder.
 */
public class BaseContentHolder extends BaseViewHolder {
    public BaseItem content;
    public ContentEntry group;
    public View imageContainer;

    public BaseContentHolder() {
    }

    public BaseContentHolder(final int n, final int n2) {
        super(n, n2);
    }
}
