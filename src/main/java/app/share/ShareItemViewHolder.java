/*
 * View holder for share rows that passes its view to BaseViewHolder.
 */
package app.share;

import android.view.View;

public class ShareItemViewHolder extends BaseViewHolder {

	public ShareItemViewHolder(View itemView) {
		super(itemView);
	}

}
