/*
 * Base dialog fragment that gives subclasses a no-title translucent dialog, a window animation and
 * a back-key hook. onCreateDialog attaches the window animation from getWindowAnimation and a key
 * listener that sends only the first back press to onBackKey, so subclasses change this behaviour
 * by overriding those two methods. onActivityCreated applies window flags once the dialog exists,
 * or turns the fragment into a plain fragment when there is no dialog.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Window;

import com.blizchat.R;

public class BaseDialogFragment extends DialogFragment {
    protected Context context;

    /**
     * Held back presses (repeat count above 0) and all other keys return false and get the
     * dialog's default handling. Returning true from onBackKey consumes the press.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                return onBackKey(keyCode, keyEvent);
            }
            return false;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so subclasses can use the host context after attach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1: no-title style
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog != null) {
            applyWindowAnimation(dialog);
        }
        if (dialog != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    private void applyWindowAnimation(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(getWindowAnimation());
        }
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DeviceInfo.applyWindowFlags(dialog.getWindow(), 0);
        } else {
            // Without a dialog, the fragment is shown as an ordinary fragment instead.
            setShowsDialog(false);
        }

        // the superclass may throw here; report it instead of crashing
        try {
            super.onActivityCreated(outState);
        } catch (NullPointerException e) {
            StatsReporter.onEvent(getContext(), "UF_NPEBaseDialogFragmentCreated", getClass().getSimpleName());
        }
    }

    protected boolean onBackKey(int keyCode, KeyEvent event) {
        return false;
    }

    protected int getWindowAnimation() {
        return R.style.common_dialog_animstyle;
    }
}
