package app.share;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog whose back-key handling follows its own cancelable flag, with action, dismiss and string
 * callbacks.
 */
public class CancelableDialogFragment extends BaseDialogFragment {

    private DialogCallbacks.StringListener stringListener;
    private DialogCallbacks.ActionListener actionListener;
    private DialogCallbacks.DismissListener dismissListener;
    private boolean cancelable = true;

    public void setActionListener(DialogCallbacks.ActionListener l) {
        actionListener = l;
    }

    public void setDismissListener(DialogCallbacks.DismissListener l) {
        dismissListener = l;
    }

    public void notifyAction() {
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    public void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    protected boolean onBackKey(int keyCode, KeyEvent event) {
        // When not cancelable, the first back press is consumed and the dialog stays open.
        // Otherwise back is passed on.
        return !cancelable && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Exceptions from the superclass are swallowed so the string listener is still notified.
        try {
            super.onDismiss(dialog);
        } catch (Exception e) {
            // ignore
        }
        notifyStringListener();
    }

    private void notifyStringListener() {
        if (stringListener != null) {
            stringListener.onString(getClass().getSimpleName());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Here the dismiss listener fires only on cancel, not on every dismiss.
        notifyDismiss();
    }

    /**
     * Only stores the flag read by onBackKey. The superclass's setCancelable is not called.
     */
    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
