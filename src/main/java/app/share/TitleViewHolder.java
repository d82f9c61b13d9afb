/*
 * Shows a group heading row: bind copies a FootCountItem's text and, unless its color is -1, its
 * text color into item_title. Any other item type is ignored.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class TitleViewHolder extends BaseFooterHolder {
    private TextView titleText;

    public TitleViewHolder(ViewGroup parent, RequestManager requestManager) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_history_title_layout, parent, false), requestManager);
    }

    @Override
    public void initViews(View parent) {
        titleText = parent.findViewById(R.id.item_title);
    }

    @Override
    public void bind(ListItem listItem, int position) {
        if (!(listItem instanceof FootCountItem)) {
            return;
        }

        FootCountItem item = (FootCountItem) listItem;
        titleText.setText(item.getText());
        // A recycled holder keeps its last color, so -1 leaves whatever color the view already
        // had.
        if (item.getTextColor() != -1) {
            titleText.setTextColor(item.getTextColor());
        }
    }
}
