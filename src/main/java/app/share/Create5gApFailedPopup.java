/*
 * Full-screen popup shown when creating a 5G access point fails. It has one button, which runs the
 * RetryListener given to the constructor and then notifies the dismiss listener.
 */
package app.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.blizchat.R;

public class Create5gApFailedPopup extends BasePopup {
    private Button backButton;
    private RetryListener listener;

    public Create5gApFailedPopup(Context context, RetryListener listener) {
        super(context);
        this.listener = listener;
        initView(context, null, -1);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.share_discover_5g_create_ap_failed_popup, this);
        backButton = (Button) findViewById(R.id.back_2g_ap_btn);
        // Field initializers run before the constructor body, so clickListener is already set when
        // initView attaches it here.
        backButton.setOnClickListener(clickListener);
        setFullScreen(true);
    }

    /**
     * The retry callback runs before dismissal, and a null listener of either kind is skipped.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    };

    public interface RetryListener {
        void onClick();
    }

    @Override
    public String getPopupId() {
        return "create_5g_ap_failed";
    }
}
