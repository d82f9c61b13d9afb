/*
 * Shows a horizontally scrolling row of page titles, with an indicator view under the selected
 * one, and the owner keeps it in step with a pager. Titles are appended with addTitle, sized from
 * the screen width by measureSizes and setMaxPageCount, and report taps through
 * TitleClickListener. The owner forwards pager events. setState records the scroll state, which
 * decides whether setCurrentItem scrolls the row and whether onPageScrolled snaps or follows the
 * finger, while onPageScrolled moves the indicator and the row. On a configuration change, sizes
 * are recomputed, titles are laid out again and the indicator is repositioned after a delay.
 */
package com.meldalia.imt.search.global.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.Logger;

import com.blizchat.R;

public class GlobalSearchPagersTitleBar extends FrameLayout {
    // Pager scroll states: 0 = idle, 2 = settling
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 2;

    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private View indicateView;

    /**
     * Index of the selected title; tap handlers compare against it to choose select or reselect,
     * and it recentres the indicator after a configuration change.
     */
    private int currentItem = 0;
    private TitleClickListener titleClickListener;
    /**
     * Minimum width given to each title, also used as the per-title step for the indicator offset
     * and the fallback scroll position.
     */
    private int titleWidth;
    private float fixedTitleWidth;
    /**
     * Screen width minus this view's horizontal padding rather than this view's measured width, so
     * it has a value before layout.
     */
    private int availableWidth;
    private int state = SCROLL_STATE_IDLE;

    public GlobalSearchPagersTitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public GlobalSearchPagersTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GlobalSearchPagersTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        measureSizes();
        relayoutTitles();
        // The delay gives the re-added titles time to be laid out, because updateIndicator reads
        // their getLeft and getWidth.
        titleContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateIndicator(currentItem, 0);
            }
        }, 300);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.search_global_pagers_title_bar, this);
        scrollView = findViewById(R.id.scrollview);
        titleContainer = findViewById(R.id.titles);
        indicateView = findViewById(R.id.widget_title_bar_indicate_view);
        measureSizes();
    }

    /**
     * Removing and re-adding each title at the same index applies the new titleWidth while keeping
     * the order, so the positions captured by the tap listeners stay correct. An empty bar returns
     * early, which also keeps setMaxPageCount from dividing by zero.
     */
    private void relayoutTitles() {
        int count = titleContainer.getChildCount();
        if (count <= 0) {
            return;
        }
        setMaxPageCount(count);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        for (int i = count - 1; i >= 0; i--) {
            View titleView = titleContainer.getChildAt(i);
            titleContainer.removeView(titleView);
            titleView.setMinimumWidth(titleWidth);
            titleContainer.addView(titleView, i, lp);
        }
    }

    private void measureSizes() {
        availableWidth = getContext().getResources().getDisplayMetrics().widthPixels
                - getPaddingStart() - getPaddingEnd();
        fixedTitleWidth = getContext().getResources().getDimensionPixelSize(R.dimen.common_82);
        // Default of a quarter of the available width until setMaxPageCount runs; for example,
        // 1080 px with no padding gives 270 px.
        titleWidth = availableWidth / 4;
    }

    /**
     * Titles get the fixed width when that many would fill or overflow the row, which then
     * scrolls; otherwise they share the row equally. With 200 px fixed and 1000 px available, 3
     * titles need 600 and get 333 each, while 5 need 1000 and get 200 each. count must be
     * positive.
     */
    public void setMaxPageCount(int count) {
        if ((int)fixedTitleWidth * count >= availableWidth) {
            titleWidth = (int)fixedTitleWidth;
        } else {
            titleWidth = availableWidth / count;
        }
    }

    public void addTitle(String title,int style,int textColor) {
        scrollView.setVisibility(View.VISIBLE);
        View titleView = inflate(getContext(), R.layout.search_local_pagers_title_bar_item, null);
        TextView titleTextView = titleView.findViewById(R.id.title);
        titleTextView.setTypeface(Typeface.defaultFromStyle(style));
        // textColor is a color resource id, not a color value.
        titleTextView.setTextColor(getResources().getColor(textColor));
        titleTextView.setText(title);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_text_size_17sp));
        // Captured before the add, so it equals the new title's index.
        final int position = titleContainer.getChildCount();
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setMinimumWidth(titleWidth);
        titleContainer.addView(titleView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title that is already current reports a reselect instead.
                if (titleClickListener != null && position != currentItem) {
                    titleClickListener.onTitleSelected(position);
                } else if (titleClickListener != null) {
                    titleClickListener.onTitleReselected(position);
                }
            }
        });

    }

    public void setCurrentItem(int position) {
        Logger.debug("UI.TitleBar", "setCurrentItem(): " + position);
        currentItem = position;
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            TextView title = titleContainer.getChildAt(i).findViewById(R.id.title);
            title.setTextColor(getResources().getColor(i == position ? R.color.common_textcolor_191919 : R.color.common_textcolor_999999));
        }
        // While the pager is dragging or settling, onPageScrolled drives the scroll, so only an
        // idle bar scrolls here.
        if (state == SCROLL_STATE_IDLE) {
            final int scrollX = getScrollPositionForItem(currentItem);
            scrollView.smoothScrollTo(scrollX, 0);
        }
    }

    public void setIndicateViewBackground(int drawableId) {
        indicateView.setBackgroundResource(drawableId);
    }
    /**
     * Returns the scrollX that centres the item: the widths of all earlier titles plus half its
     * own, minus half the available width. With 270 px titles and 1080 px available, item 2 gives
     * 270 + 270 + 135 - 540 = 135.
     */
    private int getScrollPositionForItem(int item) {
        int position = 0;
        try {
            for (int i = 0; i <= item; i++) {
                if (i == item) {
                    position += titleContainer.getChildAt(item).getWidth() / 2;
                } else {
                    position += titleContainer.getChildAt(i).getWidth();
                }
            }
            position -= availableWidth / 2;
        } catch (Exception e) {
            position = (2 * currentItem + 1) * titleWidth / 2 - availableWidth / 2;
        }
        return position;
    }

    public void setState(int state) {
        Logger.debug("UI.TitleBar", "setState(): " + state);
        this.state = state;
    }

    public void onPageScrolled(int position, float positionOffset) {
        // An offset of 0 while settling means the pager has landed on position, so the selection
        // is committed and the row eases to it; every other call follows the finger.
        if (positionOffset == 0 && state == SCROLL_STATE_SETTLING) {
            currentItem = position;
            final int scrollX = getScrollPositionForItem(currentItem);
            updateIndicator(currentItem, 0);
            scrollView.smoothScrollTo(scrollX, 0);
        } else {
            int scrollX = getScrollPositionForItem(position);
            // The indicator shifts by that fraction of a title width, e.g. offset 0.5 with 270 px
            // titles is 135 px, and the row moves by the same amount without animation.
            int indicateX = (int) (positionOffset * titleWidth);
            updateIndicator(position, indicateX);
            scrollView.scrollTo(scrollX + indicateX, 0);
        }
    }

    private void updateIndicator(int position, int indicateX) {
        // Skips positions beyond the added titles, such as a call made before any title exists.
        if (titleContainer.getChildAt(position) == null) {
            return;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)indicateView.getLayoutParams();
        // Centres the indicator under the title and then adds the drag offset; a title at left 270
        // with width 270 and a 40 px indicator gives 270 + 135 - 20 = 385.
        lp.leftMargin = titleContainer.getChildAt(position).getLeft() +
                titleContainer.getChildAt(position).getWidth() / 2
                - indicateView.getWidth() / 2
                + indicateX;
        lp.gravity = Gravity.BOTTOM;
        indicateView.setLayoutParams(lp);
        indicateView.setVisibility(View.VISIBLE);
    }

    public void setOnTitleClickListener(TitleClickListener listener) {
        titleClickListener = listener;
    }
    /**
     * Callbacks from title taps; item is the title's index in the row.
     */
    public interface TitleClickListener {
        void onTitleSelected(int item);
        void onTitleReselected(int item);
    }
}
