/*
 * A divider line that is only the view's background colour, sized through measurement rather than
 * drawing. The constructor reads the colour and a thickness in pixels from XML. onMeasure gives
 * each axis either the exact size the parent demands or that thickness, so an axis left to wrap
 * content comes out lineWeight pixels thick.
 */
package com.meldalia.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;


import com.blizchat.R;

/**
 * 分割线<br/>
 * 属性
 * <ul>
 * <li>color：分割线颜色，默认为{@link R.color#uikit_line_color}</li>
 * <li>lineWeight：线的粗细，更改 {@link #setLineWeight(int)}</li>
 * </ul>
 */
public class LineDivider extends View
{
    private int lineWeight = 1;

    public LineDivider(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributeSet = context.obtainStyledAttributes(attrs, R.styleable.LineDivider);
        setBackgroundColor(attributeSet.getColor(R.styleable.LineDivider_ld_color, context.getResources().getColor(R.color.uikit_line_color)));

        lineWeight = attributeSet.getInteger(R.styleable.LineDivider_ld_weight, 1);
        // A zero or negative thickness from XML falls back to 1.
        lineWeight = lineWeight > 0 ? lineWeight : 1;

        if(isInEditMode())
        {
            invalidate();
        }
        attributeSet.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(resolveDimension(widthMeasureSpec, lineWeight), resolveDimension(heightMeasureSpec, lineWeight));
    }

    /**
     * 设置线的粗细
     */
    public void setLineWeight(int weight)
    {
        lineWeight = weight;
        // The thickness only takes effect through onMeasure, so a new layout pass is needed.
        requestLayout();
        invalidate();
    }

    /**
     * 设置线的颜色
     */
    public void setLineColor(int color)
    {
        setBackgroundColor(color);
    }

    /**
     * 获取正确的维度
     */
    private int resolveDimension(int measureSpec, int defaultDimension)
    {
        // with an exact spec the spec's size is used as the measured dimension
        int dimension = (View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.EXACTLY) ? View.MeasureSpec.getSize(measureSpec) : defaultDimension;
        // Only an EXACTLY spec keeps its size; AT_MOST and UNSPECIFIED use the default, and an
        // exact size of 0 also becomes the default, e.g. exact 0 with weight 2 measures 2.
        return dimension <= 0 ? defaultDimension : dimension;
    }
}
