package app.share;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.View;

/**
 * Switches the player's screen between portrait and full-screen landscape: by toggle(), and, while
 * enabled with setLocked(true), by turning the device. The host sees the switch as a
 * configuration change. State 0 is portrait, 1 landscape and 2 reverse landscape.
 */
public class FullScreenHelper {

    private static final int STATE_PORTRAIT = 0;
    private static final int STATE_LANDSCAPE = 1;
    private static final int STATE_REVERSE_LANDSCAPE = 2;

    private final Activity activity;
    /**
     * May be null. While it is set and not shown, turning the device switches nothing.
     */
    private final View playerView;
    private final OrientationEventListener orientationListener;
    private int state = STATE_PORTRAIT;
    private boolean rotationEnabled;
    /**
     * Set by toggle(): the device is still held the other way, so its angle is ignored until it
     * matches the state chosen by hand.
     */
    private boolean waitForDevice;

    public FullScreenHelper(Activity activity, View playerView) {
        this.activity = activity;
        this.playerView = playerView;
        this.orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int angle) {
                onDeviceRotated(angle);
            }
        };
    }

    public int getState() {
        return state;
    }

    /**
     * Portrait goes to landscape, either landscape goes back to portrait.
     */
    public void toggle() {
        if (activity == null) {
            return;
        }
        waitForDevice = true;
        if (state == STATE_PORTRAIT) {
            applyState(STATE_LANDSCAPE);
        } else {
            applyState(STATE_PORTRAIT);
        }
    }

    /**
     * True lets turning the device switch full screen; false keeps the current orientation.
     */
    public void setLocked(boolean enabled) {
        rotationEnabled = enabled;
        if (enabled && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    public void release() {
        rotationEnabled = false;
        orientationListener.disable();
    }

    private void onDeviceRotated(int angle) {
        if (!rotationEnabled || angle == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        if (playerView != null && !playerView.isShown()) {
            return;
        }
        // Within 20 degrees of upright, of the left side down, or of the right side down; angles in
        // between keep the current state.
        int deviceState;
        if (angle >= 340 || angle <= 20) {
            deviceState = STATE_PORTRAIT;
        } else if (angle >= 250 && angle <= 290) {
            deviceState = STATE_LANDSCAPE;
        } else if (angle >= 70 && angle <= 110) {
            deviceState = STATE_REVERSE_LANDSCAPE;
        } else {
            return;
        }
        if (waitForDevice) {
            boolean matches = (deviceState == STATE_PORTRAIT) == (state == STATE_PORTRAIT);
            if (matches) {
                waitForDevice = false;
            }
            return;
        }
        if (deviceState != state) {
            applyState(deviceState);
        }
    }

    private void applyState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case STATE_REVERSE_LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }
}
