/*
 * A RecyclerView row holder that only passes its view to the base class.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ShareZoneViewHolder extends RecyclerView.ViewHolder {
	public ShareZoneViewHolder(View itemView) {
		super(itemView);
	}
}
