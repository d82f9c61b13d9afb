/*
 * Shows an untitled, translucent, full-screen dialog with feedback, help and cancel buttons.
 * Tapping feedback opens the content popup in the host activity, and any of the three buttons then
 * closes the dialog.
 */
package app.share;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.blizchat.R;

public class FeedbackDialog extends CancelableDialogFragment {
    /**
     * One listener serves all three buttons. Only the feedback id adds an action, so help and
     * cancel just close the dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View myView) {
            if (myView.getId() == R.id.feedback) {
                // The cast requires the host activity to be a BaseActivity3; any other host throws
                // ClassCastException here.
                FeedbackPopups.showContentPopup((BaseActivity3) FeedbackDialog.this.getActivity());
            }
            // Runs for every click, including feedback, so the dialog never stays open after a
            // button press.
            FeedbackDialog.this.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar is added above the inflated layout, and the window background is
        // translucent.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        if (getArguments() == null) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // getDialog() is null when the fragment is shown as a plain embedded view, hence the
            // check. Ignoring outside taps leaves the buttons (or back) as the way to close it.
            getDialog().setCanceledOnTouchOutside(false);
        }
        View root = LayoutInflater.from(getContext()).inflate(R.layout.feedback_main_dialog_view, container, false);
        root.findViewById(R.id.feedback).setOnClickListener(this.clickListener);
        root.findViewById(R.id.help).setOnClickListener(this.clickListener);
        root.findViewById(R.id.cancel).setOnClickListener(this.clickListener);
        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dg = super.onCreateDialog(savedInstanceState);
        Window window = dg.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Flags are OR-ed into the existing attributes so window flags set earlier survive.
        // Fullscreen hides the status bar, and keep-screen-on stops the display sleeping while the
        // dialog is open.
        wl.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wl.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(wl);
        return dg;
    }
}
