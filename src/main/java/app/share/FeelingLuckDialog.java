/*
 * Shows the lucky-card result count with a save button and a close button, built from
 * feeling_luck_dialog_fragment. setLuckCount must be called before the views are bound, and a
 * count of 0 or less leaves the subtitle as the layout has it. Save leads to confirm, close leads
 * to notifyCancelled, and each dismisses the dialog first.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class FeelingLuckDialog extends TemplateDialogFragment {

    private ImageView closeButton;
    private TextView saveButton;
    /**
     * Read only in bindViews, so setting it after the views exist has no visible effect.
     */
    private int luckCount;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView subtitle = (TextView) view.findViewById(R.id.post_count);
        TextView text = (TextView) view.findViewById(R.id.text);

        if (luckCount > 0){
            // The count fills the format argument of feeling_luck_dialog_msg.
            subtitle.setText(context.getString(R.string.feeling_luck_dialog_msg, luckCount));
        }

        saveButton = (TextView) view.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this::bindConfirmButton);

        closeButton = (ImageView) view.findViewById(R.id.close_btn);
        // The close icon takes the cancel path through bindTitle.
        closeButton.setOnClickListener(this::bindTitle);
    }

    private void bindConfirmButton(View view) {
        onConfirmClick();
    }
    private void bindTitle(View view) {
        onCancelClick();
    }

    /**
     * Both close paths call dismiss() before notifying the listener, so the listener always runs
     * after it.
     */
    @Override
    protected void onConfirmClick() {
        dismiss();
        confirm();
    }

    @Override
    protected void onCancelClick() {
        dismiss();
        notifyCancelled();
    }

    public void setLuckCount(int luckCount) {
        this.luckCount = luckCount;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feeling_luck_dialog_fragment;
    }
}
