/*
 * Extends BaseVideoView with a touch toggle for the playback controller and thin pass-through
 * controls. A touch down shows or hides the inherited controller. Play and pause go through that
 * controller, while seekTo, getDuration and getCurrentPosition go straight to the player. Every
 * player call is guarded, so with no player attached the calls do nothing and the getters return
 * 0.
 */
package app.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meldalia.imt.exolibrary.widget.PlayerControlView;

public class BasePlayerView extends BaseVideoView {

    public BasePlayerView(Context context) {
        this(context, null);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerControlView getControllerView() {
        return controller;
    }

    public View getBufferingLayout() {
        return bufferingView;
    }

    /**
     * 只处理按下事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Returning false for every action other than down leaves move, up and cancel unconsumed,
        // so the toggle runs once per touch.
        if (action != MotionEvent.ACTION_DOWN) return false;
        return toggleControls();
    }

    /**
     * Returns true only when the touch was used: the controller is enabled, a player is attached
     * and hide-on-touch is on. A hidden controller is shown and showController(true) is also
     * called; a visible one is hidden.
     */
    public boolean toggleControls() {
        if (useController && (getPlayer() != null)) {
            if (!controllerHideOnTouch) {
                return false;
            }
            if (!controller.isVisible()) {
                controller.show();
                showController(true);
            } else if (controllerHideOnTouch) {
                controller.hide();
            }
            return true;
        } else {
            return false;
        }
    }

    public void play() {
        if (getPlayer() != null) {
            controller.play();
        }
    }

    public void pause() {
        if (getPlayer() != null) {
            controller.pause();
        }
    }

    public void addOverlayView(View view) {
        if (view == null) return;
        overlayLayout.addView(view);
    }

    public void seekTo(long mms) {
        if (getPlayer() != null) {
            getPlayer().seekTo(mms);
        }
    }

    public long getDuration() {
        if (getPlayer() == null) return 0;
        return getPlayer().getDuration();
    }

    public long getCurrentPosition() {
        if (getPlayer() == null) return 0;
        return getPlayer().getCurrentPosition();
    }
}
