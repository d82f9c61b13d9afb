/*
 * Compound row view that inflates the check-box item layout into itself and exposes its text and
 * image for callers to set.
 */
package com.meldalia.imt.others.download.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;

public class CheckView extends LinearLayout {

    private ImageView checkBox;
    private TextView infoText;

    public CheckView(Context context) {
        super(context);
        initView(context);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public CheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflating with this as root attaches the layout as children, so both lookups find views
     * inside this row. Every constructor calls this method, so both fields are set before setText
     * or getImageView is used.
     */
    private void initView(Context mContext) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.dialog_check_box_item_layout, this);

        checkBox = (ImageView) v.findViewById(R.id.checkbox);
        infoText = (TextView) v.findViewById(R.id.checkinfo);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setText(int res) {
        infoText.setText(res);
    }

    public android.widget.ImageView getImageView() {
        return checkBox;
    }

}
