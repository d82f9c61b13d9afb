/*
 * Builds one row of a storage settings list that shows a text, an optional check mark and an
 * optional divider. All three constructors inflate the same layout into the view, so each setter
 * can be used as soon as the view is constructed.
 */
package com.meldalia.imt.others.storage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.uikit.widget.LineDivider;

public class SetStorageItemView extends FrameLayout {
    private TextView description;
    private View internalCheck;
    private LineDivider divider;

    public SetStorageItemView(Context context) {
        super(context);
        initViews(context);
    }

    public SetStorageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SetStorageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View root = View.inflate(context, R.layout.set_storage_item, this);

        description = (TextView) root.findViewById(R.id.description);
        internalCheck = root.findViewById(R.id.internal_check);
        divider = (LineDivider) root.findViewById(R.id.divider);
    }

    public void setItemSelected(boolean selected) {
        // GONE rather than INVISIBLE, so an unselected row keeps no space for the check mark.
        internalCheck.setVisibility(selected ? VISIBLE : GONE);
    }

    public void setItemText(String text) {
        description.setText(text);
    }

    public void setItemDividerVisible(boolean visible) {
        // Hiding the divider also frees its layout space, as GONE does for the check mark.
        divider.setVisibility(visible ? VISIBLE : GONE);
    }
}
