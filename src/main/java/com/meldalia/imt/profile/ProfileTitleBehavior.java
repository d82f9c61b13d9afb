/*
 * Switches a profile screen's title bar between a transparent look and a solid light look as a
 * ViewPager moves inside a CoordinatorLayout. The view-taking constructor binds the bar's views
 * once. CoordinatorLayout then calls layoutDependsOn to link the child to a ViewPager sibling, and
 * calls onDependentViewChanged each time that pager moves. Each such call recomputes one flag and
 * pushes it to the TitleBarStyle listener and to every bound view.
 */
package com.meldalia.imt.profile;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.TitleBarStyle;

import com.blizchat.R;

public class ProfileTitleBehavior extends CoordinatorLayout.Behavior<View> {


    /**
     * Told through setLightStyle, on every pager change, whether the solid style is active.
     */
    private TitleBarStyle listener;

    private View titleView;
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private ImageView shareButton;
    private ImageView searchButton;
    private View pagerTitleBar;

    public ProfileTitleBehavior(View view, TitleBarStyle listener) {
        this.listener = listener;
        titleView = view.findViewById(R.id.title_view);
        backButton = (ImageView) view.findViewById(R.id.btn_back);
        titleText = (TextView) view.findViewById(R.id.title_iv);
        moreButton = (ImageView) view.findViewById(R.id.more);
        shareButton = (ImageView) view.findViewById(R.id.share);
        searchButton = (ImageView) view.findViewById(R.id.search);
        pagerTitleBar = view.findViewById(R.id.pager_title_bar);

    }

    public ProfileTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only ViewPager siblings are dependencies; no other view triggers onDependentViewChanged.
        if (dependency instanceof ViewPager) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        Resources resources = parent.getResources();
        int threshold = (int) resources.getDimension(R.dimen.common_70);
        boolean isViewPagerAtTop;
        // The pager's top, less the combined heights of the title view and the pager title bar, is
        // compared with the common_70 dimension. For example, with a 150px title, a 120px bar and
        // a 210px threshold, a pager at y=450 gives 180, which is within the threshold, so the
        // solid style applies.
        if (dependency.getY() - (titleView.getHeight() + pagerTitleBar.getHeight()) <= threshold) {
            isViewPagerAtTop = true;
        } else {
            isViewPagerAtTop = false;
        }

        listener.setLightStyle(isViewPagerAtTop);

        titleView.setBackgroundColor(
                resources.getColor(isViewPagerAtTop ? R.color.color_ffffff :
                        R.color.common_white_transparent_0));

        backButton.setImageResource(isViewPagerAtTop ?
                R.drawable.common_btn_back_black :
                R.drawable.titlebar_white);

        titleText.setVisibility(isViewPagerAtTop ?
                View.VISIBLE : View.INVISIBLE);

        moreButton.setImageResource(isViewPagerAtTop ?
                R.drawable.more_btn_black :
                R.drawable.more_btn);

        shareButton.setImageResource(isViewPagerAtTop ?
                R.drawable.share_icon_black :
                R.drawable.share_icon_white);

        searchButton.setImageResource(isViewPagerAtTop ?
                R.drawable.search_icon_black :
                R.drawable.search_icon_white);

        // False tells CoordinatorLayout that this behavior changed neither the size nor the
        // position of the child; only colors, icons and visibility change.
        return false;
    }
}
