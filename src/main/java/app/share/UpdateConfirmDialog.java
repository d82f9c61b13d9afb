/*
 * Extends the confirm dialog for update prompts and lets the caller relabel the cancel button with
 * a next-time prompt or hide it. Both setters must be called before the view is created, since
 * onViewCreated applies them after the base class has bound its views.
 */
package app.share;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;

public class UpdateConfirmDialog extends ConfirmDialogFragment3 {
    private String nextTimePrompt;
    private boolean cancelButtonVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment2.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    private void notifyDismiss() {
    }

    public final void setNextTimePrompt(boolean support, String prompt) {
        // Passing support as false clears any prompt, which leaves the layout's own cancel text.
        nextTimePrompt = support ? prompt : null;
    }

    public final void setCancelButtonVisible(boolean visible) {
        cancelButtonVisible = visible;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cancel button reads the next-time prompt when there is one.
        TextView cancel = view.findViewById(R.id.cancel);
        if (nextTimePrompt != null) {
            cancel.setText(nextTimePrompt);
        }
        // This check runs after the base class's ONEBUTTON check, so either one can remove the
        // button.
        if (!cancelButtonVisible) {
            cancel.setVisibility(View.GONE);
        }
        notifyDismiss();
    }
}
