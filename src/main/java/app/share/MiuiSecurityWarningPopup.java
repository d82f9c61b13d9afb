/*
 * Non-cancelable warning panel that tells the user to turn on Wi-Fi, location access or both, with
 * a security center button. MiuiSecurityHelper creates it, then calls showState to pick the texts
 * and slide the panel down from above the container. It calls updateInfo2 to refresh the texts and
 * slideOut to move the panel up and then notify the dismiss listener. Two flags keep repeated
 * calls from starting overlapping animations, and the button only forwards to the listener set by
 * setListener.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;
import android.support.v4.view.ViewCompat;

public class MiuiSecurityWarningPopup extends BasePopup {
    private SecurityCenterListener listener;

    /**
     * True while the slide-in runs. A second showState during that time still updates the texts
     * but starts no new animation.
     */
    private boolean animating = false;
    /**
     * True from the start of slideOut until its end callback, so repeated calls during that second
     * are ignored. It is cleared before the listener fires, so a later call would animate again.
     */
    private boolean dismissing = false;

    public MiuiSecurityWarningPopup(Context context) {
        super(context);
        initView(context, null, -1);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.share_discover_popup_miui_security_warning, this);
        setBackCancel(false);
        setClickCancel(false);
        findViewById(R.id.btn_securitycenter).setOnClickListener(securityClickListener);
    }

    /**
     * PERMISSION_ALLOW returns before the texts or the position change, so the panel is never slid
     * in for that state.
     */
    public void showState(final int containerHeight, MiuiSecurityHelper.PermissionState state) {
        if (state == MiuiSecurityHelper.PermissionState.PERMISSION_ALLOW) {
            return;
        }

        updateInfo2(state);

        if (animating) {
            return;
        }
        animating = true;
        // containerHeight is final because the update listener captures it after showState
        // returns.
        ValueAnimator anim = ValueAnimator.ofFloat(0, containerHeight);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The translation passed to ViewCompat.setTranslationY runs from -containerHeight up to 0 over 1000 ms.
                ViewCompat.setTranslationY(MiuiSecurityWarningPopup.this, value - containerHeight);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        anim.start();
    }

    public void slideOut() {
        if (dismissing) {
            return;
        }

        dismissing = true;
        // The current height sets the distance, so the view must be laid out; the value passed to
        // The translation runs from 0 down to -height.
        ValueAnimator anim = ValueAnimator.ofFloat(0, getHeight());
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ViewCompat.setTranslationY(MiuiSecurityWarningPopup.this, -value);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismissing = false;
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        anim.start();
    }

    /**
     * needLocation and needWifi come from the state alone. ALLOW sets neither flag, so all four
     * rows are hidden and the last branch shows the location texts. For example, DENY_WIFI shows
     * wifi1 and wifi2, hides both location rows and uses the _wifi strings.
     */
    public void updateInfo2(MiuiSecurityHelper.PermissionState state) {
        Logger.d("MiuiSecurityWarningPopup", "updateInfo(): " + state);
        boolean needLocation = state == MiuiSecurityHelper.PermissionState.PERMISSION_DENY_LOCATION
                || state == MiuiSecurityHelper.PermissionState.PERMISSION_DENY_WIFI_AND_LOCATION;
        boolean needWifi = state == MiuiSecurityHelper.PermissionState.PERMISSION_DENY_WIFI
                || state == MiuiSecurityHelper.PermissionState.PERMISSION_DENY_WIFI_AND_LOCATION;
        View  location1 = findViewById(R.id.location1),
                location2 = findViewById(R.id.location2);
        location1.setVisibility(needLocation ? View.VISIBLE : View.GONE);
        location2.setVisibility(needLocation ? View.VISIBLE : View.GONE);
        View wifi1 = findViewById(R.id.wifi1),
                wifi2 = findViewById(R.id.wifi2);
        wifi1.setVisibility(needWifi ? View.VISIBLE : View.GONE);
        wifi2.setVisibility(needWifi ? View.VISIBLE : View.GONE);

        if (needWifi && needLocation) {
            ((TextView)findViewById(R.id.description)).setText(R.string.share_discover_wifi_help_title_detail);
            ((TextView)findViewById(R.id.tip1)).setText(R.string.share_discover_wifi_help_step1);
        } else if (needWifi) {
            ((TextView)findViewById(R.id.description)).setText(R.string.share_discover_wifi_help_title_detail_wifi);
            ((TextView)findViewById(R.id.tip1)).setText(R.string.share_discover_wifi_help_step1_wifi);
        } else { // need location
            ((TextView)findViewById(R.id.description)).setText(R.string.share_discover_wifi_help_title_detail_location);
            ((TextView)findViewById(R.id.tip1)).setText(R.string.share_discover_wifi_help_step1_location);
        }
    }

    /**
     * Set by a field initializer, so it exists before the constructor calls initView. With no
     * listener set, the button does nothing.
     */
    private OnClickListener securityClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSecurityCenterClick();
            }
        }
    };

    public void setListener(SecurityCenterListener listener) {
        this.listener = listener;
    }

    public interface SecurityCenterListener {
        void onSecurityCenterClick();
    }

    /**
     * MiuiSecurityHelper finds the popup in PopupManager by this id, so it must match what
     * getPopupId returns.
     */
    static final String ID = "miui_security_warning_popup";

    @Override
    public String getPopupId() {
        return ID;
    }
}
