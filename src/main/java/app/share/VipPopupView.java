package app.share;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;

/**
 * The dismissible header on top of the VIP watch list that tells what the list is for. Its close
 * button (R.id.close_btn) is wired by the host fragment.
 */
public class VipPopupView extends LinearLayout {

    public VipPopupView(Activity activity, Fragment host) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        TextView description = new TextView(activity);
        description.setText(host.getString(R.string.content_vip_watch_list) + ": "
                + host.getString(R.string.content_vip_add_to_watch_list));
        addView(description, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageView close = new ImageView(activity);
        close.setId(R.id.close_btn);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
