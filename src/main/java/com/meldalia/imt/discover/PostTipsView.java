package com.meldalia.imt.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Place of the post tips on the chat list. It holds no tip until one is put in it, and takes no
 * room while empty.
 */
public class PostTipsView extends FrameLayout {

    public PostTipsView(Context context) {
        this(context, null);
    }

    public PostTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
        }
    }
}
