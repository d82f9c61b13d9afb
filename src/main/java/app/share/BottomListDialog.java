/*
 * Builds a list dialog that slides in from the bottom, with an optional title, a container of rows
 * produced by ViewFactory objects, and a cancel button that dismisses it. initLayout finds these
 * views. Each setter writes straight into them and returns this for chaining, so the setters work
 * only after initLayout has set those views.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;

public class BottomListDialog extends BaseDialog {

    private TextView cancelButton;

    private String cancelText;
    private String title;

    private boolean titleVisible;

    private ViewGroup itemContainer;

    private TextView titleView;

    public BottomListDialog(Context context) {
        super(context, R.style.Base_DialogTheme);
        // Set after the superclass constructor, so this animation replaces any window animation
        // set earlier.
        getWindow().setWindowAnimations(R.style.PushFromBottomDialogAnimation);
    }

    @Override
    protected void initLayout() {
        contentView = View.inflate(getContext(), R.layout.uikit_dialog_bottom_list, null);
        itemContainer = (ViewGroup) contentView.findViewById(R.id.item_container);
        titleView = (TextView) contentView.findViewById(R.id.title);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * GONE removes the title from the layout entirely, so the rows move up instead of leaving a
     * blank gap.
     */
    public BottomListDialog setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
        if (this.titleVisible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        return this;
    }

    public BottomListDialog setTitle(String title) {
        this.title = title;
        titleView.setText(this.title);
        return this;
    }

    public BottomListDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        cancelButton.setText(this.cancelText);
        return this;
    }

    /**
     * Each call appends one view that the factory builds with the dialog's context, so rows appear
     * in the order they were added.
     */
    public BottomListDialog addItem(ViewFactory source) {
        itemContainer.addView(source.createView(getContext()));
        return this;
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }
}
