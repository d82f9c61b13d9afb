/*
 * Dialog fragment that adds listener hooks, a back-key lock and popup reporting. showDialog
 * records the page path that both the show report and reportCancel use, so a dialog shown without
 * it sends no cancel report. Cancelling runs the dismiss listener, while dismissal itself runs
 * only the string listener, which gets the class name.
 */
package app.share;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import java.util.LinkedHashMap;

public class CancelableDialogFragment extends BaseDialogFragment {

    private DialogCallbacks.StringListener stringListener;
    private DialogCallbacks.ActionListener actionListener;
    private DialogCallbacks.DismissListener dismissListener;
    /**
     * When false, onBackKey consumes the first back press so the dialog stays open. It is changed
     * only through setCancelable below.
     */
    private boolean cancelable = true;
    private String pagePath;

    public void setActionListener(DialogCallbacks.ActionListener l) {
        actionListener = l;
    }

    /**
     * Shows the dialog under tag and reports it shown on pagePath, the path later reports use.
     */
    public void showDialog(FragmentManager manager, String tag, String pagePath) {
        this.pagePath = pagePath;
        show(manager, tag);
        Tracker.showPopup(pagePath);
    }

    /**
     * Reports that the user closed the dialog without acting; from says how ("out_side").
     */
    protected void reportCancel(String from) {
        // No path means showDialog was not used, so there is no page to attribute the cancel to.
        if (pagePath == null) {
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("from", from);
        Tracker.clickPopup(pagePath, null, "/Cancel", params);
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
        // With cancelable false and a repeat count of 0 this gives true and the press is
        // swallowed. With cancelable true it gives false, so the dialog's default back handling
        // cancels it.
        return !cancelable && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Exceptions from the superclass dismissal are swallowed so that the string listener still
        // runs.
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
        notifyDismiss();
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
