/*
 * Builds a button by inflating a title-and-icon layout into this frame and setting it up from
 * styled attributes: title text, title background, text size and enabled state. The title
 * background drawable is kept in a field, so disabling can strip it from the title and enabling
 * can restore it; setEnabled forwards to that toggle. The public setters other than setEnabled
 * change the title text, title background, icon background, icon image or text size, and each
 * checks its child view for null first.
 */
package com.meldalia.imt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import com.blizchat.R;

public class CommonButtonView extends FrameLayout {

    private TextView titleView;
    private ImageView iconView;
    /**
     * Comes from cbv_background or setBgId, and is held so setIsEnable can put it back after
     * clearing the title background.
     */
    private Drawable background;

    public CommonButtonView(Context context) {
        super(context);
        initView(null);
    }

    public CommonButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CommonButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mview = inflater.inflate(R.layout.common_button_layout, this, true);
        String title = "";
        // The default size in pixels, truncated to int, used when no attributes are given.
        int textsize = (int) getResources().getDimension(R.dimen.common_text_size_16sp);
        boolean isEnable = true;
        if (attrs != null) {
            TypedArray mLocalTypeArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CommonButtonView);
            if (mLocalTypeArray != null) {
                title = mLocalTypeArray.getString(R.styleable.CommonButtonView_cbv_title);
                background = mLocalTypeArray.getDrawable(R.styleable.CommonButtonView_cbv_background);
                // The fallback is the 16sp dimension as a rounded pixel size, and the result is
                // truncated to int either way.
                textsize = (int) mLocalTypeArray.getDimension(R.styleable.CommonButtonView_cbv_textSize,
                        getResources().getDimensionPixelSize(R.dimen.common_text_size_16sp));
                isEnable = mLocalTypeArray.getBoolean(R.styleable.CommonButtonView_cbv_enabled, true);
                mLocalTypeArray.recycle();
            }
        }
        titleView = (TextView) mview.findViewById(R.id.btn_title);
        iconView = (ImageView) mview.findViewById(R.id.btn_view);
        // The size is applied as raw pixels, and a non-positive attribute value falls back to the
        // 16sp dimension.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textsize > 0 ? textsize : getResources().getDimension(R.dimen.common_text_size_16sp));
        // getString gives null when cbv_title is absent, so the empty check turns that into empty
        // text.
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        if (background != null) {
            titleView.setBackgroundDrawable(background);
        }
        iconView.setEnabled(isEnable);
        // A disabled button starts with no title background, but the stored drawable is kept, so a
        // later setEnabled(true) shows it.
        if (!isEnable) {
            titleView.setBackgroundResource(0);
        }
    }

    /**
     * 设置按钮显示是否可用
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Besides the view's own enabled state, this toggles the icon state and swaps the title
        // background between the stored drawable and none.
        setIsEnable(enabled);
    }

    public void setTitle(String title) {
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

    /**
     * 设置背景
     */
    public void setBgId(int redid) {
        if (titleView != null) {
            // A non-positive id is passed straight to the title without replacing the stored
            // drawable, so a later setEnabled(true) brings the previous drawable back.
            if (redid <= 0) {
                titleView.setBackgroundResource(redid);
            } else {
                background = getResources().getDrawable(redid);
                titleView.setBackgroundDrawable(background);
            }
        }
    }

    /**
     * 中间图标显示
     */
    public void setBackground(int redid) {
        if (iconView != null) {
            iconView.setBackgroundResource(redid);
        }
    }

    public void setImageSrc(int redid) {
        if (iconView != null) {
            iconView.setImageResource(redid);
        }
    }

    public void setTextSize(int size) {
        if (titleView != null) {
            // Unlike the attribute path, which uses pixels, this uses TextView's default unit,
            // scaled pixels.
            titleView.setTextSize(size);
        }
    }

    private void setIsEnable(boolean isEnable) {
        iconView.setEnabled(isEnable);
        // Enabling restores whatever drawable was last stored, which may be null if no background
        // was ever set.
        titleView.setBackgroundDrawable(isEnable ? background : null);
    }
}
