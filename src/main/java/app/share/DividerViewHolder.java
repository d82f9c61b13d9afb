/*
 * Inflates the divider row layout without attaching it, so RecyclerView can add the row itself.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.blizchat.R;

public class DividerViewHolder extends RecyclerView.ViewHolder {
    public DividerViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_history_divider_view_layout, parent, false));
    }
}
