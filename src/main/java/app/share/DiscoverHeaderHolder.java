package app.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Header row of the discover device list: the scan title. The adapter tells it at creation
 * whether the list ends with a footer; the row is marked activated while it does, so its
 * background can show the scan as still running.
 */
public class DiscoverHeaderHolder extends ItemViewHolder<Object> {

    public DiscoverHeaderHolder(ViewGroup parent, boolean showFooter) {
        super(parent, R.layout.widget_permission_dialog_item_view);
        findViewById(R.id.permission_item_icon).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.permission_item_text)).setText(R.string.share_discover_scan_pop_title);
        itemView.setActivated(showFooter);
    }
}
