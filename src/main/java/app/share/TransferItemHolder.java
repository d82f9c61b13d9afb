/*
 * Common view-holder type shared by the transfer binders and TransferItemAdapter.
 */
package app.share;

import android.view.View;

public class TransferItemHolder extends BaseViewHolder {
    public TransferItemHolder(View itemView) {
        super(itemView);
    }
}
