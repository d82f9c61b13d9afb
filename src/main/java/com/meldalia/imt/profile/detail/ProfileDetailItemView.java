/*
 * Builds a reusable profile-detail row by inflating profile_me_detail_item into this FrameLayout
 * and keeping its title, content and arrow views as public fields. Callers fill the row with
 * setTexts and can call hideArrow to drop the trailing arrow.
 */
package com.meldalia.imt.profile.detail;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blizchat.R;

public class ProfileDetailItemView extends FrameLayout {

    public TextView titleView;
    public TextView contentView;
    public View arrowView;

    public ProfileDetailItemView(Context context) {
        this(context, null);
    }

    public ProfileDetailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.profile_me_detail_item, this);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        arrowView = findViewById(R.id.arrow);
    }

    /**
     * Null and empty strings both become "", so passing nothing clears the row's text.
     */
    public void setTexts(String title, String content) {
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        contentView.setText(TextUtils.isEmpty(content) ? "" : content);
    }

    /**
     * The cast assumes the content view sits directly in a ConstraintLayout in the inflated
     * layout. The common_8 end margin is written into the existing params object.
     */
    public void hideArrow() {
        arrowView.setVisibility(GONE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.common_8));
    }

}
