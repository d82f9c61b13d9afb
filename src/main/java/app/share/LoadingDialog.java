package app.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "please wait" dialog: a spinner with the text of the "message" argument under it, centred
 * on a dimmed screen, shown while a request runs and dismissed when it ends.
 */
public class LoadingDialog extends BaseDialogFragment {
    private Context hostContext;

    public LoadingDialog() {
    }

    /**
     * For callers that show it straight on an activity with show(): the context must be a
     * FragmentActivity, and theme is the dialog's style.
     */
    public LoadingDialog(Context context, int theme) {
        this.hostContext = context;
        setStyle(STYLE_NO_TITLE, theme);
    }

    public void show() {
        show(((FragmentActivity) hostContext).getSupportFragmentManager(), "loading_dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = inflater.getContext().getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout box = new LinearLayout(inflater.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        box.setBackground(background);

        box.addView(new ProgressBar(inflater.getContext()));

        String message = getArguments() != null ? getArguments().getString("message") : null;
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(inflater.getContext());
            messageView.setText(message);
            messageView.setTextColor(Color.WHITE);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageView.setPadding(0, padding / 2, 0, 0);
            box.addView(messageView);
        }

        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
