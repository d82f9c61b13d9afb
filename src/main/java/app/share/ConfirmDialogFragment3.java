/*
 * Shows a title, a message and confirm/cancel buttons in a translucent dialog, and reports the
 * user's choice to an optional ConfirmCallback. The title and content come from the "title" and
 * "content" arguments read in onCreate. The views are filled in onViewCreated, so the button mode
 * and callback must be set before the view is created. Confirm calls onConfirm; the cancel button
 * and a cancel of the dialog itself call onDismiss.
 */
package app.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.blizchat.R;

public class ConfirmDialogFragment3 extends BaseDialogFragment2 {
    private CommonDialogFragment.ButtonMode buttonType = CommonDialogFragment.ButtonMode.TWOBUTTON;
    private String titleText, contentText;
    private TextView titleView, descView;
    private View confirmButton, cancelButton;
    private boolean lockedCancel = false;
    private ConfirmCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, title and content stay null and bindViews hides both text views.
        if (args == null) {
            return;
        }
        titleText = args.getString("title");
        // Turns each two-character backslash-n sequence into a real newline, so arguments can
        // carry line breaks as escapes.
        titleText = titleText.replace("\\n", "\n");
        contentText = args.getString("content");
        contentText = contentText.replace("\\n", "\n");
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // When lockedCancel is set, the window goes fullscreen, keeps the screen on and stops back
        // presses from cancelling the dialog.
        if (lockedCancel) {
            final WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
            attr.flags |= attr.FLAG_FULLSCREEN;
            attr.flags |= attr.FLAG_KEEP_SCREEN_ON;
            dialog.getWindow().setAttributes(attr);
            dialog.setCancelable(false);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onDismiss();
        }
    }

    public void setButtonListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    public void setButtonType(CommonDialogFragment.ButtonMode buttonType) {
        this.buttonType = buttonType;
    }

    private void bindViews(View v) {
        titleView = v.findViewById(R.id.title);
        descView = v.findViewById(R.id.text_desc);
        confirmButton = v.findViewById(R.id.btn);
        cancelButton = v.findViewById(R.id.cancel);
        // Empty or null text hides its view rather than leaving a blank line.
        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
        }
        if (TextUtils.isEmpty(contentText)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(contentText);
        }
        confirmButton.setOnClickListener(this::onConfirmClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        // ONEBUTTON hides cancel and leaves only confirm; TWOBUTTON keeps both buttons.
        if (buttonType == CommonDialogFragment.ButtonMode.ONEBUTTON) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    private void onConfirmClicked(View view) {
        // Dismisses first and then notifies, so the callback runs after the dialog has been asked
        // to close.
        dismiss();
        if (callback != null) {
            callback.onConfirm();
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
        if (callback != null) {
            callback.onDismiss();
        }
    }


    /**
     * Receives the user's answer: onConfirm for the confirm button, onDismiss for the cancel
     * button or a cancel of the dialog.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onDismiss();
    }
}
