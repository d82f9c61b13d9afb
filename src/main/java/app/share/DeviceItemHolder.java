package app.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Row of one switch the discover page needs (Wi-Fi, hotspot, Bluetooth, location ...): its icon,
 * title and summary, or its action while it is not ready. A tap is handed to the list's listener.
 */
public class DeviceItemHolder extends ItemViewHolder<ListItem> {

    private final ImageView iconView;
    private final TextView textView;

    public DeviceItemHolder(ViewGroup parent) {
        super(parent, R.layout.widget_permission_dialog_item_view);
        iconView = (ImageView) findViewById(R.id.permission_item_icon);
        textView = (TextView) findViewById(R.id.permission_item_text);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onItemChildClick(DeviceItemHolder.this, 257, null, getAdapterPosition());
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
        if (item.getIconRes() != 0) {
            iconView.setImageResource(item.getIconRes());
        } else {
            iconView.setImageDrawable(null);
        }
        StringBuilder text = new StringBuilder();
        if (item.getTitle() != null) {
            text.append(item.getTitle());
        }
        // A switch that is not on yet shows what to do; one that is on shows its state.
        String detail = item.getSwitchState() == ListItem.SwitchState.ENABLE ? item.getSummary() : item.getActionText();
        if (detail != null) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(detail);
        }
        textView.setText(text);
        itemView.setEnabled(item.isAvailable());
    }
}
