/*
 * A view holder type for collection items that adds nothing to BaseViewHolder.
 */
package app.share;

import android.view.View;

public class CollectionViewHolder extends BaseViewHolder {

    public CollectionViewHolder(View view) {
        super(view);
    }

}
