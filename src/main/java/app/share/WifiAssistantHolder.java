package app.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Row of the Wi-Fi assistant switch on the discover page. The row shows the switch's state; a tap
 * is handed to the list's listener, which turns the assistant on or off.
 */
public class WifiAssistantHolder extends ItemViewHolder<ListItem> {

    private final ImageView iconView;
    private final TextView textView;

    public WifiAssistantHolder(ViewGroup parent) {
        super(parent, R.layout.widget_permission_dialog_item_view);
        iconView = (ImageView) findViewById(R.id.permission_item_icon);
        textView = (TextView) findViewById(R.id.permission_item_text);
        iconView.setVisibility(View.GONE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onItemChildClick(WifiAssistantHolder.this, 258, null, getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void bindData(ListItem item) {
        super.bindData(item);
        if (item == null) {
            return;
        }
        // The title, and "off" while the assistant is not on.
        boolean on = item.enabled;
        String text = getContext().getString(R.string.share_assistant_title);
        if (!on) {
            text += "\n" + getContext().getString(R.string.share_assistant_off);
        }
        textView.setText(text);
        itemView.setSelected(on);
    }
}
