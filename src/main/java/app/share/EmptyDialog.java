/*
 * Supplies a dialog whose layout is an empty FrameLayout. Subclasses call initLayout and then fill
 * contentLayout with their own views.
 */
package app.share;

import android.view.View;
import android.widget.FrameLayout;

import com.blizchat.R;

public class EmptyDialog extends BaseDialog {

    protected EmptyDialog() {
        super(null, 0);
    }

    /**
     * Set by initLayout and null until it runs.
     */
    protected FrameLayout contentLayout;

    @Override
    protected void initLayout() {
        contentView = View.inflate(getContext(), R.layout.uikit_dialog_empty, null);
        contentLayout = (FrameLayout) contentView.findViewById(R.id.content_layout);
    }

}
