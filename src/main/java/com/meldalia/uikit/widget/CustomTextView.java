package com.meldalia.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;
import com.blizchat.R;


/**
 * 自带属性的TextView
 */
public class CustomTextView extends TextView
{
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributeSet = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // Preview only: in the layout editor, empty text is filled from the ctv_text attribute.
        if(isInEditMode() && getText().length() < 1) {
            setText(attributeSet.getString(R.styleable.CustomTextView_ctv_text));
        }
        // The TypedArray must be recycled once read.
        attributeSet.recycle();
    }
}
