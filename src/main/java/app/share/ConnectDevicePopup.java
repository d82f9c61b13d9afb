/*
 * Non-cancelable popup that animates a connection attempt to a device. showConnecting starts the
 * surface animation, sets a message with the device name highlighted, and fades the view in over
 * 300 ms. fadeOut later ends the popup by notifying the dismiss listener. setConnectListener
 * forwards an animation listener to the surface view, which initView must already have found.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.blizchat.R;
import com.lenovo.anyshare.share.discover.widget.ConnectDeviceSurfaceView;

public class ConnectDevicePopup extends BasePopup {

    private TextView progressInfo;
    private ConnectDeviceSurfaceView animationView;

    public ConnectDevicePopup(Context context) {
        super(context);
        initView(context, null, -1);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.share_discover_popup_connect_device, this);
        setBackCancel(false);
        setClickCancel(false);
        progressInfo = (TextView) findViewById(R.id.connect_progress_info);
        animationView = (ConnectDeviceSurfaceView) findViewById(R.id.connect_animation_view);
    }

    public void showConnecting(boolean isSend, Device device) {
        int resId = isSend ? R.string.share_discover_connect_for_send
                : R.string.share_discover_waiting_confirm;
        // The string resource is a format pattern: toHtml converts it, the colored device name
        // fills its placeholder, and Html.fromHtml then parses the result into styled text.
        Spanned text = Html.fromHtml(String.format(ColorTextUtil.toHtml(context.getString(resId)), ColorTextUtil.colorText("#2F9CF6", device.getName())));
        animationView.start();
        progressInfo.setText(text);
        ValueAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        anim.setDuration(300);
        anim.start();
    }

    public void fadeOut(boolean success) {
        // On success alpha goes from 1 to 0 over one second. On failure it stays at 1 for the same
        // second, so the view stays visible until the end callback notifies the listener in either
        // case.
        ValueAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 1f, success ? 0f : 1f);
        anim.setDuration(1000);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        anim.start();
    }

    public void setConnectListener(ConnectDeviceSurfaceView.AnimationListener listener) {
        animationView.setAnimationListener(listener);
    }

    @Override
    public String getPopupId() {
        return "connect_device_popup";
    }
}
