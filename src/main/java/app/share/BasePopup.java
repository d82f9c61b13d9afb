package app.share;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A full-screen popup view that PopupManager stacks over the transfer screens (or in a window of
 * its own). The popup tells the manager it is done through the dismiss listener; the manager then
 * takes it off the screen.
 */
public abstract class BasePopup extends FrameLayout {

    public interface DismissListener {
        void onDismiss();
    }

    protected Context context;
    protected DismissListener dismissListener;
    private boolean backCancel = true;
    private boolean clickCancel = true;

    public BasePopup(Context context) {
        super(context);
        this.context = context;
        // A tap on the popup outside its own buttons takes it away, unless setClickCancel(false).
        setOnClickListener(v -> {
            if (clickCancel) {
                dismiss();
            }
        });
    }

    /**
     * Asks the manager to take the popup away.
     */
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Whether the back key takes the popup away.
     */
    public void setBackCancel(boolean backCancel) {
        this.backCancel = backCancel;
    }

    /**
     * Whether a tap on the popup outside its buttons takes it away.
     */
    public void setClickCancel(boolean clickCancel) {
        this.clickCancel = clickCancel;
    }

    /**
     * A full-screen popup hides the status bar while it shows; one with a text field stays out of
     * full screen so the keyboard can resize the window.
     */
    public void setFullScreen(boolean fullScreen) {
        setSystemUiVisibility(fullScreen ? SYSTEM_UI_FLAG_FULLSCREEN : SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Names the popup, so the manager can find it and drop it by id.
     */
    public abstract String getPopupId();

    public void setListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * True for a popup shown in a system window of its own rather than in the manager's container.
     */
    public boolean isSystemWindow() {
        return false;
    }

    /**
     * Whether the back key may take the popup away.
     */
    public boolean isDismissable() {
        return backCancel;
    }

    /**
     * Every key reaches the top popup before the manager handles back. Nothing by default.
     */
    public void onKeyEvent(int keyCode) {
    }
}
