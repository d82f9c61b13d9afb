/*
 * Shows a confirm/cancel dialog from the DialogArgs that TemplateDialogFragment loads. It extends
 * that binding with an optional rich message, an optional checkbox and a shared button text color.
 * When a rich message is present it replaces the plain message view. The checkbox state lives in
 * the checked field and flips on each tap. Both button handlers dismiss the dialog, pass the
 * checkbox state to onCheckChanged, and then notify the ButtonListener.
 */
package app.share;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class ConfirmDialogFragment2 extends TemplateDialogFragment {

    private TextView msgView;
    private TextView cancelView;
    private TextView confirmView;

    private boolean checked = false;

    /**
     * The superclass binds title, message and buttons first, and then the message is bound again
     * through bindMessageContent. A buttonTextColor of 0 keeps the colors from the layout.
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        bindMessageContent(view);
        bindCheckbox(view);
        confirmView = (TextView) view.findViewById(R.id.quit_ok);
        cancelView = (TextView) view.findViewById(R.id.quit_cancel);
        if (args.buttonTextColor != 0) {
            confirmView.setTextColor(args.buttonTextColor);
            cancelView.setTextColor(args.buttonTextColor);
        }
    }

    protected void bindMessageContent(View view) {
        if (!TextUtils.isEmpty(args.richMessage)) {
            bindRichMessage(view);
        } else {
            msgView = (TextView) view.findViewById(R.id.msg_view);
            super.bindMessage(view);
        }
    }

    /**
     * Hides the plain message view and inflates the rich message stub. A ViewStub can be inflated
     * only once, so this runs once for each created view.
     */
    private void bindRichMessage(View view) {
        View msgView = view.findViewById(R.id.msg_view);
        if (msgView != null) {
            msgView.setVisibility(View.GONE);
        }

        ViewStub viewStub = (ViewStub) view.findViewById(R.id.rich_msg_view_stub);
        View richMsgView = viewStub.inflate();

        TextView richMsgText = (TextView) richMsgView.findViewById(R.id.rich_msg_view);
        richMsgText.setText(args.richMessage);
    }

    /**
     * The order is: dismiss the dialog, let subclasses see the checkbox state, then tell the
     * listener the outcome.
     */
    @Override
    protected void onConfirmClick() {
        dismiss();
        onCheckChanged(checked);
        confirm();
    }

    @Override
    protected void onCancelClick() {
        dismiss();
        onCheckChanged(checked);
        notifyCancelled();
    }

    /**
     * An icon value of -1 keeps the layout's default image, and an empty checkText keeps the
     * layout's text. The whole inflated row toggles the state, not just the image, and the state
     * is shown through the image's selected state.
     */
    protected void bindCheckbox(View view) {
        if (!args.showCheckbox) {
            return;
        }

        ViewStub viewStub = (ViewStub) view.findViewById(R.id.checkbox_view_stub);
        View checkboxView = viewStub.inflate();

        final ImageView checkbox = (ImageView) checkboxView.findViewById(R.id.checkbox);
        if (args.checkboxIcon != -1) {
            ViewUtils.setImage(checkbox, args.checkboxIcon);
        }

        TextView checkInfo = (TextView) checkboxView.findViewById(R.id.checkinfo);
        if (!TextUtils.isEmpty(args.checkText)) {
            checkInfo.setText(args.checkText);
        }

        checkboxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                checkbox.setSelected(checked);
            }
        });
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * Called with the checkbox state before confirm() or notifyCancelled().
     */
    public void onCheckChanged(boolean checked) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_confirm_dialog_fragment;
    }
}
