package app.share;

import android.os.Bundle;
import android.view.View;

/**
 * Update prompt that reuses the parent's layout, texts and callback handling.
 */
public class UpdateConfirmDialog extends ConfirmDialogFragment3 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent returns early without setting the style when there are no arguments. This
        // applies the style in every case.
        setStyle(BaseDialogFragment2.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    private void notifyDismiss() {
    }

    public final void setNextTimePrompt(boolean support, String prompt) {
    }

    public final void setCancelButtonVisible(boolean visible) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        notifyDismiss();
    }
}
