/*
 * Draws a horizontally scrolling row of tabs, one per MediaCategory, with an underline indicator
 * that follows a ViewPager. addTitle builds each tab and keys it by category type so that
 * updateCounts can refresh its count later. The pager's owner feeds setState, onPageScrolled and
 * setCurrentItem, and a tab click reports its index through OnTitleClickListener. Tab width comes
 * from the screen width and a minimum width, and scroll positions centre the chosen tab on screen.
 */
package com.meldalia.imt.profile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.Logger;
import app.share.MediaCategory;
import app.share.NumberFormatter;

import com.blizchat.R;

import java.util.LinkedHashMap;
import java.util.List;

public class UserPagersTitleBar extends FrameLayout {

    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private View indicateView;
    /**
     * Minimum tab width from the common_80 dimension; once tabs at this width fill the screen, the
     * row scrolls instead of shrinking the tabs.
     */
    private float titleMinWidth;
    private int screenWidth;
    private int itemWidth;
    private OnTitleClickListener onTitleClickListener;
    /**
     * Insertion-ordered. A second tab with the same type replaces the first in the map, so
     * updateCounts reaches only the later view.
     */
    private LinkedHashMap<Integer/* MediaCategory type */,View> titleViews = new LinkedHashMap<>();

    public interface OnTitleClickListener {
        void onTitleClick(int index);
    }

    private int currentIndex = 0;
    /**
     * Last ViewPager scroll state passed to setState; programmatic scrolling happens only while it
     * is idle.
     */
    private int state = ViewPager.SCROLL_STATE_IDLE;

    public UserPagersTitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public UserPagersTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UserPagersTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        measureMetrics();
        layoutItems();
        // Delayed so that the tabs are laid out at their new widths before the indicator reads
        // their left edge and width.
        titleContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateIndicator(currentIndex, 0);
                UserPagersTitleBar.this.setCurrentItem(currentIndex);
            }
        },300);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.user_pagers_title_bar, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
        titleContainer = (LinearLayout) findViewById(R.id.titles);
        indicateView = findViewById(R.id.widget_title_bar_indicate_view);
        measureMetrics();
    }

    private void layoutItems() {
        int count = titleContainer.getChildCount();
        if (count <= 0) return;
        setMaxPageCount(count);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Each tab is removed and re-added at its own index with the new minimum width, so the
        // order is kept.
        for (int index = count-1; index>=0; index--) {
            View view = titleContainer.getChildAt(index);
            titleContainer.removeView(view);
            view.setMinimumWidth(itemWidth);
            titleContainer.addView(view, index, params);
        }
    }

    private void measureMetrics() {
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        titleMinWidth = getContext().getResources().getDimension(R.dimen.common_80);
        // Default of six tabs per screen until setMaxPageCount sees the real count.
        itemWidth = screenWidth / 6;
    }

    public void setMaxPageCount(int num) {
        // For example, on a 1080px screen with a 240px minimum, 4 tabs need 960 < 1080, so each
        // gets 270px, while 5 tabs need 1200 ≥ 1080, so each gets 240px. With zero tabs the else
        // branch divides by zero, which layoutItems avoids by returning early on an empty row.
        if (((int) titleMinWidth) * num >= screenWidth) {
            itemWidth = (int) titleMinWidth;
        } else {
            itemWidth = screenWidth / num;
        }
    }


    public void addTitle(MediaCategory mediaCategory) {
        scrollView.setVisibility(VISIBLE);
        View view = View.inflate(getContext(), R.layout.user_pagers_title_bar_item, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        TextView countTextView = (TextView)view.findViewById(R.id.count);
        // Type 1 tabs show text and every other type shows its icon. Counts of zero or below show
        // as "0".
        if(mediaCategory.type == 1) {
            titleTextView.setText(mediaCategory.title);
        } else {
            imageView.setImageResource(mediaCategory.iconRes);
        }
        countTextView.setText(mediaCategory.count <= 0 ? "0" : NumberFormatter.formatCount(mediaCategory.count));
        // Captured before adding, so it equals the tab's position; clicks on the current tab are
        // not reported.
        final int index = titleContainer.getChildCount();
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setMinimumWidth(itemWidth);
        titleContainer.addView(view,itemWidth,LayoutParams.MATCH_PARENT);
        titleViews.put(mediaCategory.type,view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onTitleClickListener !=null && index!= currentIndex) {
                    onTitleClickListener.onTitleClick(index);
                }
            }
        });
    }

    public void updateCounts(List<MediaCategory> categories) {
        for(MediaCategory mediaCategory : categories) {
            if(titleViews.containsKey(mediaCategory.type)) {
                TextView tv = (TextView) titleViews.get(mediaCategory.type).findViewById(R.id.count);
                tv.setText(mediaCategory.count <= 0 ? "0" : NumberFormatter.formatCount(mediaCategory.count));
            }
        }
    }

    public void setCurrentItem(int index) {
        Logger.debug("UI.TitleBar","setCurrentItem(): " + index);
        this.currentIndex = index;
        final int childCount = titleContainer.getChildCount();
        for (int i = 0; i < childCount;i++) {
            View v = titleContainer.getChildAt(i);
            TextView tv = (TextView)v.findViewById(R.id.title);
            // The selected tab's title is blue and the rest are opaque grey. Icon tabs, whose
            // title view gets no text here, are recoloured too.
            int textColor = i == index? getResources().getColor(R.color.common_content_view_normal_blue_color) :
                    0xff666666;
            tv.setTextColor(textColor);
        }
        // Scrolls only while the pager is idle; during a drag or settle, onPageScrolled positions
        // the row.
        if(this.state == ViewPager.SCROLL_STATE_IDLE) {
            int position = calcScrollPosition(this.currentIndex);
            scrollView.smoothScrollTo(position,0);
        }
    }

    public void scrollToItem(int index, int offset) {
        Logger.debug("UI.TitleBar","setCurrentItem(): " + index);
        // Same as setCurrentItem, but without recolouring the titles.
        this.currentIndex = index;

        if(this.state == ViewPager.SCROLL_STATE_IDLE) {
            int position = calcScrollPosition(this.currentIndex);
            scrollView.smoothScrollTo(position,0);
        }
    }

    public void setIndicateViewColor(int resId) {
        indicateView.setBackgroundResource(resId);
    }

    private int calcScrollPosition(int childIndex) {
        int position = 0;
        try {
            // Sums the widths of earlier tabs plus half of this one, then subtracts half the
            // screen width, which centres the tab. Three 270px tabs on a 1080px screen give
            // 270+270+135-540 = 135 for index 2. Index 0 gives -405, which the scroll view clamps
            // to 0.
            for (int i = 0; i <= childIndex; i++) {
                if (i == childIndex) {
                    position = position + titleContainer.getChildAt(childIndex).getWidth() / 2;
                } else {
                    position = position + titleContainer.getChildAt(i).getWidth();
                }
            }
            position = position - screenWidth / 2;
        } catch (Exception e) {
            // If a tab is absent, falls back to the same centring with equal itemWidth tabs, using
            // currentIndex. For index 2 at 270px this gives 5*270/2-540 = 135.
            position = (currentIndex * 2 + 1) * itemWidth / 2 - screenWidth / 2;
        }
        return position;
    }

    public void setState(int state) {
        Logger.debug("UI.TitleBar", "setState(): " + state);
        this.state = state;
    }

    public void onPageScrolled(int position, float positionOffset) {
        // An offset of zero while settling means the page has landed, so the index, the indicator
        // and a smooth scroll snap to it. Otherwise the indicator and row follow the drag, shifted
        // by itemWidth times the offset, e.g. 270 × 0.5 = 135px.
        if (positionOffset == 0 && this.state == ViewPager.SCROLL_STATE_SETTLING) {
            this.currentIndex = position;
            int left = calcScrollPosition(this.currentIndex);
            updateIndicator(this.currentIndex,0);
            scrollView.smoothScrollTo(left, 0);
        } else {
            int left = calcScrollPosition(position);
            int offset = (int) (itemWidth * positionOffset);
            updateIndicator(position, offset);
            scrollView.scrollTo(left + offset, 0);
        }
    }

    private void updateIndicator(int position, int offset) {
        // Skips positions with no tab. Otherwise the indicator takes the tab's left edge plus the
        // offset and the tab's width, and is pinned to the bottom.
        if (titleContainer.getChildAt(position) == null) return;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicateView.getLayoutParams();
        params.leftMargin = titleContainer.getChildAt(position).getLeft() + offset;
        params.width = titleContainer.getChildAt(position).getWidth();
        params.gravity = Gravity.BOTTOM;
        indicateView.setLayoutParams(params);
        indicateView.setVisibility(VISIBLE);
    }

    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        this.onTitleClickListener = onTitleClickListener;
    }

}
