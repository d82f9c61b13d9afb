/*
 * Provides a translucent, untitled dialog fragment that subclasses build on. onCreate sets the
 * style, and onCreateDialog applies the window animation from getWindowAnimStyle before
 * configureDialog applies the cancelable flag and a key listener. Because the cancelable field is
 * read only when the dialog is created, setCancelable must be called before then. Button outcomes
 * reach an optional ButtonListener through confirm and notifyCancelled, and onCancel routes a
 * system cancel into notifyCancelled. onDestroy reports the class's simple name to an optional
 * DismissListener.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.blizchat.R;

public class BaseDialogFragment2 extends DialogFragment {

    protected Context context;

    private static final String TAG = "epo";

    private DismissListener dismissListener;

    private ButtonListener buttonListener;
    private boolean cancelable = true;
    private boolean fullScreen = false;

    /**
     * Forwards every key event on the dialog to handleKey, so subclasses change key handling by
     * overriding that method rather than replacing the listener.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return handleKey(keyCode, event);
        }

    };

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Both notification methods do nothing when no ButtonListener has been set.
     */
    public void confirm() {
        if (buttonListener != null) {
            buttonListener.onConfirm();
        }
    }

    public void notifyCancelled() {
        if (buttonListener != null) {
            buttonListener.onCancelled();
        }
    }

    public interface ButtonListener {

        void onConfirm();

        void onCancelled();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        applyWindowAnimations(dialog);
        configureDialog(dialog);
        return dialog;
    }

    private void applyWindowAnimations(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(getWindowAnimStyle());
        }
    }

    /**
     * Runs once for each dialog creation. A non-cancelable dialog ignores outside touches and
     * cancel requests here, and handleKey additionally consumes the back key.
     */
    protected void configureDialog(Dialog dialog) {
        if (fullScreen) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            dialog.getWindow().setAttributes(layoutParams);
        }
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(keyListener);
    }

    /**
     * Returning true consumes the event, and that happens only for the first press of back while
     * the fragment is not cancelable. Repeats and all other keys return false and are handled
     * normally. Example: cancelable false, KEYCODE_BACK and repeat count 0 give true; the same key
     * with repeat count 1 gives false.
     */
    protected boolean handleKey(int keyCode, KeyEvent event) {
        return !cancelable && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }

    /**
     * When a dialog exists, 0 is passed to StatusBarUtils as the system UI flags for its window
     * before the superclass attaches the view. When there is no dialog, setShowsDialog(false)
     * makes the fragment behave as a plain fragment.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            StatusBarUtils.setSystemUiFlags(dialog.getWindow(), 0);
        } else {
            setShowsDialog(false);
        }
        try {
            super.onActivityCreated(bundle);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Exceptions from the superclass dismiss are logged under TAG instead of propagating to the
     * caller.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ex) {
            Logger.error(TAG, "dismiss exception", ex);
        }
    }

    /**
     * The dismiss listener fires on destroy, not on dismiss, so it also runs when the fragment is
     * torn down without any user action.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        notifyDismiss();
    }

    private void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss(this.getClass().getSimpleName());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        notifyCancelled();
    }

    public interface DismissListener {

        void onDismiss(String tag);

    }

    /**
     * Final, and it only records the flag because the superclass method is not called. The value
     * takes effect when configureDialog runs inside onCreateDialog.
     */
    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Subclasses override this to supply a different window animation style resource.
     */
    protected int getWindowAnimStyle() {
        return R.style.common_dialog_animstyle;
    }

}
