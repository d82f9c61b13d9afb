/*
 * Full-screen help popup for connecting Apple devices. After the constructor inflates the layout,
 * callers fill it through updateInfo with a message chosen by the express flag and with the
 * network name. The close control only notifies the inherited dismiss listener and leaves removal
 * of the view to whoever set that listener.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;

public class AppleHelpPopup extends BasePopup {

    public AppleHelpPopup(Context context) {
        super(context);
        initView(context, null, -1);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.share_discover_popup_apple_help, this);
        // The click only reports dismissal and hides nothing here, so with a null dismissListener
        // the button does nothing.
        findViewById(R.id.close_apple_popup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        setFullScreen(true);
    }

    /**
     * Picks one of two info strings by isExpress. A null or empty ssid is replaced by the waiting
     * message, so the name field shows that text instead of nothing; for example,
     * updateInfo(false, "") shows the info4 string and the waiting text.
     */
    public void updateInfo(boolean isExpress, String ssid) {
        TextView backInfo = (TextView) findViewById(R.id.back_info);
        backInfo.setText(getResources().getString(isExpress ? R.string.share_discover_apple_connect_info3
                : R.string.share_discover_apple_connect_info4));
        TextView apName = (TextView) findViewById(R.id.wifi_name);
        if (TextUtils.isEmpty(ssid)) {
            ssid = context.getString(R.string.share_receive_init_wait_info);
        }
        apName.setTextColor(0xff666666);
        apName.setText(ssid);
    }

    @Override
    public String getPopupId() {
        return "apple_help_popup";
    }
}
