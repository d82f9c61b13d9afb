package app.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Short notice that a follow went through: the following icon over the "following" label. The
 * caller shows it and dismisses it after a moment.
 */
public class FollowSuccessDialog extends Dialog {

    public FollowSuccessDialog(Context context, int theme) {
        super(context, theme);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.following);
        content.addView(icon);
        TextView label = new TextView(context);
        label.setText(R.string.common_operate_following);
        label.setGravity(Gravity.CENTER);
        content.addView(label);
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }
}
