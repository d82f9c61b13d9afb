/*
 * Binds a footer row: it inflates the footer layout once, keeps its count text view, and on each
 * bind copies the text and color of a FootCountItem into that view.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class FavoriteFooterHolder extends BaseFooterHolder {
    private TextView countView;

    public FavoriteFooterHolder(ViewGroup parent, RequestManager imageLoader2) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_foot_view, parent, false), imageLoader2);
    }

    @Override
    public void initViews(View itemView) {
        countView = itemView.findViewById(R.id.contact_count);
    }

    @Override
    public void bind(ListItem li, int position) {
        // Any other ListItem type leaves the row showing whatever it was last bound with.
        if(!(li instanceof FootCountItem)) {
            return;
        }
        FootCountItem item = (FootCountItem) li;

        countView.setText(item.getText());
        // A color of -1 leaves the text view's current color unchanged, so items without their own
        // color keep the layout's default.
        if(item.getTextColor() != -1) {
            countView.setTextColor(item.getTextColor());
        }
    }

}
