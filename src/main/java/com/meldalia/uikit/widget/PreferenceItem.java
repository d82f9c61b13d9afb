/*
 * Builds a settings row by inflating a layout into this RelativeLayout: a left text, a right text
 * and a bottom divider. The constructor reads the pi_ attributes and applies each one through the
 * public setters, so XML and code take the same path. Images are compound drawables of the two
 * texts: the left text gets a leading and a trailing image, the right text a leading image and a
 * trailing arrow or custom image. The divider's horizontal alignment comes from a two-bit flag,
 * and a default background is set only when none was given.
 */
package com.meldalia.uikit.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;


import com.blizchat.R;

/**
 * 选择项<br/>
 * <br/>
 * 左右都有text，左边可设置drawable<br/>
 * 右边可以设置drawabel，默认为箭头<br/>
 * <br/>
 * 功能
 * <ul>
 * <li>
 * {@link #setRightArrowEnabled(boolean)}：右边默认是否有箭头
 * </li>
 * </ul>
 * <br/>
 * 属性
 * <ul>
 * <li>lineGravity：分割线位置（目前只支持左右位置）</li>
 * <li>lineColor：分割线颜色（默认{@link R.color#uikit_line_color}，用于{@link LineDivider#setLineColor(int)}）</li>
 * <li>lineWeight：分割线weight（默认1，可用于{@link LineDivider#setLineWeight(int)}）</li>
 * <li>showBottomLine：是否显示分割线（只支持bool值）</li>
 * <li>leftDrawable：左边图片</li>
 * <li>leftText：左边文字</li>
 * <li>leftTextColor：左边文字颜色[默认{@link R.color#uikit_text_middle}]</li>
 * <li>leftTextSize：左边文字大小[默认{@link R.dimen#uikit_text_middle}]</li>
 * <li>rightDrawable：右边图片</li>
 * <li>rightArrowEnabled：右边是否开启箭头[默认为true]</li>
 * <li>rightText：右边文字</li>
 * <li>rightTextColor：右边文字颜色[默认{@link R.color#uikit_text_min}]</li>
 * <li>rightTextSize：右边文字大小[默认{@link R.dimen#uikit_text_min}]</li>
 * </ul>
 */
public class PreferenceItem extends RelativeLayout {
    /**
     * Found by id in the inflated layout; those ids must exist with these types or the casts
     * throw.
     */
    private final CustomTextView leftText;
    private final CustomTextView rightText;
    private final LineDivider bottomLine;
    /**
     * Image used by setRightArrowEnabled(true) in place of the built-in arrow; it has to be read
     * before that call, so the constructor loads it first.
     */
    private Drawable rightDefaultDrawable;

    private boolean rightArrowEnabled;

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.uikit_select_item, this);
        leftText = (CustomTextView) findViewById(R.id.left_text);
        rightText = (CustomTextView) findViewById(R.id.right_text);
        bottomLine = (LineDivider) findViewById(R.id.bottom_line);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItem);

        // 左边文字
        setLeftText(typedArray.getString(R.styleable.PreferenceItem_pi_leftText));
        setLeftTextColor(typedArray.getColor(R.styleable.PreferenceItem_pi_leftTextColor, getResources().getColor(R.color.uikit_text_middle)));
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        setLeftTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(R.styleable.PreferenceItem_pi_leftTextSize, getResources().getDimension(R.dimen.uikit_text_middle)));

        // 右边文字
        setRightText(typedArray.getString(R.styleable.PreferenceItem_pi_rightText));
        setRightTextColor(typedArray.getColor(R.styleable.PreferenceItem_pi_rightTextColor, getResources().getColor(R.color.uikit_text_min)));
        setRightTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(R.styleable.PreferenceItem_pi_rightTextSize, getResources().getDimension(R.dimen.uikit_text_min)));

        // 图片
        Drawable l = typedArray.getDrawable(R.styleable.PreferenceItem_pi_leftDrawable);
        Drawable lp = typedArray.getDrawable(R.styleable.PreferenceItem_pi_leftPressedDrawable);
        setLeftDrawable(l);
        setLeftPinDrawable(lp);

        rightDefaultDrawable = typedArray.getDrawable(R.styleable.PreferenceItem_pi_rightDefaultDrawable);
        // The arrow defaults to on; the pin image set next goes into slot 0 of the right text and
        // leaves the arrow in slot 2.
        setRightArrowEnabled(typedArray.getBoolean(R.styleable.PreferenceItem_pi_rightArrow, true));
        setRightPinDrawable(typedArray.getDrawable(R.styleable.PreferenceItem_pi_rightPinDrawable));

        // 底部线
        int lineGravity = typedArray.getInt(R.styleable.PreferenceItem_pi_lineGravity, 0);
        RelativeLayout.LayoutParams lineLp = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();

        if ((lineGravity & 1) > 0) {
            lineLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.left_text);
        } else {
            lineLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        if ((lineGravity & 0x10) > 0) {
            lineLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.right_text);
        } else {
            lineLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        bottomLine.setLayoutParams(lineLp);
        bottomLine.setLineColor(typedArray.getColor(R.styleable.PreferenceItem_pi_lineColor, getResources().getColor(R.color.uikit_line_color)));
        bottomLine.setLineWeight(typedArray.getInteger(R.styleable.PreferenceItem_pi_lineWeight, 1));
        // A hidden divider is INVISIBLE, so it still keeps its space.
        boolean showline = typedArray.getBoolean(R.styleable.PreferenceItem_pi_showLine, true);
        if (showline)
            bottomLine.setVisibility(VISIBLE);
        else
            bottomLine.setVisibility(INVISIBLE);
        setClickable(isClickable());

        // A background from XML or a style wins; only a missing one gets the default item
        // background.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.uikit_select_item_bg);
        }
        typedArray.recycle();
    }

    /**
     * 设置左边drawable
     */
    public final void setLeftDrawable(Drawable drawable) {
        // Compound drawables need explicit bounds, here their minimum size. The other three slots
        // are read back and kept, so only slot 0, the left side, changes.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        Drawable[] drawables = leftText.getCompoundDrawables();
        drawables[0] = drawable;
        leftText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public final void setLeftPinDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        // Like setLeftDrawable but fills slot 2, the trailing side of the left text.
        Drawable[] drawables = leftText.getCompoundDrawables();
        drawables[2] = drawable;
        leftText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 设置右边drawable
     */
    public final void setRightDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        Drawable[] drawables = rightText.getCompoundDrawables();
        // Slot 2 is the trailing side of the right text, where the arrow sits, so this replaces
        // the arrow or, with null, removes it.
        drawables[2] = drawable;
        rightText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public final void setRightPinDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        Drawable[] drawables = rightText.getCompoundDrawables();
        // Slot 0 puts the image before the right text and leaves the arrow in slot 2 in place.
        drawables[0] = drawable;
        rightText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 设置左边文字
     */
    public final void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    /**
     * 设置左边文字
     */
    public final void setLeftText(int resid) {
        leftText.setText(resid);
    }

    /**
     * 设置左边文字颜色
     */
    public final void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setLeftTextColor(ColorStateList colors) {
        leftText.setTextColor(colors);
    }

    /**
     * 设置左边文字大小
     */
    public final void setLeftTextSize(float size) {
        // The size is in scaled pixels (sp), TextView's default unit, unlike the pixel values the
        // constructor applies.
        leftText.setTextSize(size);
    }

    /**
     * 设置左边文字大小
     */
    public final void setLeftTextSizeWithUnit(int unit, float size) {
        leftText.setTextSize(unit, size);
    }

    /**
     * Order of choice: the XML default right image, else the built-in arrow; false clears slot 2,
     * which also removes any image set with setRightDrawable.
     */
    public void setRightArrowEnabled(boolean arrowEnabled) {
        rightArrowEnabled = arrowEnabled;
        if (rightArrowEnabled) {
            if (rightDefaultDrawable != null) {
                setRightDrawable(rightDefaultDrawable);
            } else {
                setRightDrawable(getResources().getDrawable(R.drawable.details_icon_arrow));
            }
        } else {
            setRightDrawable(null);
        }
    }

    /**
     * 设置右边文字
     */
    public final void setRightText(CharSequence text) {
        rightText.setText(text);
    }

    /**
     * 设置右边文字
     */
    public final void setRightText(int resid) {
        rightText.setText(resid);
    }

    /**
     * 设置右边文字颜色
     */
    public final void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    /**
     * 设置右边文字颜色
     */
    public void setRightTextColor(ColorStateList colors) {
        rightText.setTextColor(colors);
    }

    /**
     * 设置右边文字大小
     */
    public final void setRightTextSize(float size) {
        rightText.setTextSize(size);
    }

    /**
     * 设置右边文字大小
     */
    public final void setRightTextSizeWithUnit(int unit, float size) {
        rightText.setTextSize(unit, size);
    }

    /**
     * 获取左边文字
     */
    public final String getLeftText() {
        // Returns the text as a String, so any styling spans are lost.
        return leftText.getText().toString();
    }

    /**
     * 获取右边文字
     */
    public final String getRightText() {
        return rightText.getText().toString();
    }

    /**
     * Returns the right CustomTextView as a plain View, so callers can change it beyond these
     * setters.
     */
    public final View getRightView() {
        return rightText;
    }
}
