/*
 * Renders a horizontally scrollable row of page titles with a sliding indicator view under them,
 * kept in step with a pager. Callers add titles with addTitle, then pass pager events through
 * setState, onPageScrolled and setCurrentItem. The scroll offset and the indicator's margin are
 * both computed from each title child's left edge and width. The shared fields currentItem and
 * state link these calls: state decides whether setCurrentItem scrolls, and currentItem decides
 * which click callback a title tap fires. Title widths start from a base dimension, are stretched
 * to fill the screen when there are few titles, and are recomputed on configuration changes.
 */
package com.meldalia.imt.discover.following;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.Logger;

import com.blizchat.R;

public class DiscoveryPagersTitleBar extends FrameLayout {

    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private View indicateView;

    /**
     * Index of the selected title; set by setCurrentItem and by a settled onPageScrolled, and
     * compared against in the title click handlers.
     */
    private int currentItem = 0;

    /**
     * Last pager scroll state passed to setState; it starts idle, so a setCurrentItem call made
     * before any setState still scrolls the bar.
     */
    private int state = ViewPager.SCROLL_STATE_IDLE;

    private int screenWidth;

    /**
     * Minimum title width from resources; itemWidth equals it or, when the titles would not fill
     * the screen, an even share of the screen width.
     */
    private float baseItemWidth;
    private int itemWidth;

    private TitleClickListener onTitleClickListener;

    private boolean showIndicate = true;

    public DiscoveryPagersTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public DiscoveryPagersTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DiscoveryPagersTitleBar(Context context,
                                   AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateMetrics();
        relayoutTitles();
        // Runs after a delay because updateIndicate reads the children's left edge and width,
        // which only reflect the new minimum widths once the re-added views have been measured
        // again.
        titleContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                DiscoveryPagersTitleBar.this.updateIndicate(DiscoveryPagersTitleBar.this.currentItem, 0);
            }
        }, 300);
    }

    private void initView(Context context) {
        inflate(context, R.layout.discovery_pagers_title_bar, this);

        scrollView = findViewById(R.id.scrollview);
        titleContainer = findViewById(R.id.titles);
        indicateView = findViewById(R.id.widget_title_bar_indicate_view);

        updateMetrics();
    }

    private void relayoutTitles() {
        int count = titleContainer.getChildCount();
        // This guard also keeps setMaxPageCount from dividing by a count of zero.
        if (count <= 0) return;

        setMaxPageCount(count);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        View view;
        // Each child is removed and re-added at the same index, so order is preserved while the
        // new minimum width and layout params are applied.
        for (int i = count - 1; i >= 0; i--) {
            view = titleContainer.getChildAt(i);
            titleContainer.removeView(view);
            view.setMinimumWidth(itemWidth);
            titleContainer.addView(view, i, params);
        }
    }

    private void updateMetrics() {
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        baseItemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.common_64);
        itemWidth = (int) baseItemWidth;
    }

    /**
     * Example: base 192 px on a 1080 px screen; 3 pages give 576 < 1080, so itemWidth becomes 360
     * and the titles fill the screen; 6 pages give 1152 >= 1080, so itemWidth stays 192 and the
     * row scrolls. A count of zero would divide by zero.
     */
    public void setMaxPageCount(int mPagesCount) {
        if ((int) baseItemWidth * mPagesCount >= screenWidth) {
            itemWidth = (int) baseItemWidth;
        } else {
            itemWidth = screenWidth / mPagesCount;
        }
    }

    @SuppressWarnings("deprecation")
    public void addTitle(String name, int style, int colorId) {
        scrollView.setVisibility(View.VISIBLE);
        View view = View.inflate(getContext(), R.layout.discovery_pagers_title_bar_item, null);
        TextView textView = view.findViewById(R.id.title);
        textView.setTypeface(Typeface.defaultFromStyle(style));
        @SuppressWarnings("deprecation")
        int color = getResources().getColor(colorId);
        textView.setTextColor(color);
        textView.setText(name);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.common_text_size_17sp));
        // The child count before adding equals this title's position; the click listener captures
        // it, so titles added later do not change it.
        final int index = titleContainer.getChildCount();
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setMinimumWidth(itemWidth);
        titleContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a different title reports onTitleClick, a tap on the selected one
                // reports onCurrentTitleClick, and nothing happens without a listener.
                if (onTitleClickListener != null && index != currentItem) {
                    onTitleClickListener.onTitleClick(index);
                } else if (onTitleClickListener != null) {
                    onTitleClickListener.onCurrentTitleClick(index);
                }
            }
        });
    }

    /**
     * Restyles every title, the selected one at 20sp, bold and dark, the rest at 17sp, regular and
     * grey. It scrolls only when the pager is idle, because while dragging or settling
     * onPageScrolled drives the scroll position.
     */
    public void setCurrentItem(int position) {
        Logger.debug("UI.TitleBar", "setCurrentItem(): " + position);
        this.currentItem = position;
        int childCount = titleContainer.getChildCount();
        View view;
        TextView tv;
        for (int i = 0; i < childCount; i++) {
            view = titleContainer.getChildAt(i);
            tv = view.findViewById(R.id.title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == position ? getResources()
                    .getDimensionPixelSize(R.dimen.common_text_size_20sp) : getResources()
                    .getDimensionPixelSize(R.dimen.common_text_size_17sp));
            tv.setTypeface(i == position ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            @SuppressWarnings("deprecation")
            int color = i == position ? getResources().getColor(R.color.common_textcolor_191919)
                    : getResources().getColor(R.color.common_textcolor_999999);
            tv.setTextColor(color);
        }

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int to = getTitleCenterX(this.currentItem);
            scrollView.smoothScrollTo(to, 0);
        }
    }

    public void setIndicateViewBackground(int drawableRes) {
        indicateView.setBackgroundResource(drawableRes);
    }

    // Scroll offset that brings the title at position to the middle of the screen;
    // falls back to the computed item width when the child is not available.
    private int getTitleCenterX(int position) {
        try {
            // Example: a title with left 400 and width 200 has its center at 500; on a 1080 px
            // screen 500 - 540 gives -40. Without a child at position the call throws, and the
            // fallback assumes equal widths, e.g. currentItem 2 and itemWidth 360 give 5 * 360 / 2
            // - 540 = 360.
            int x = titleContainer.getChildAt(position).getLeft() +
                    titleContainer.getChildAt(position).getWidth() / 2;
            int mid = screenWidth / 2;
            return x - mid;
        } catch (Exception e) {
            return (currentItem * 2 + 1) * itemWidth / 2 - screenWidth / 2;
        }
    }

    public void setState(int state) {
        Logger.debug("UI.TitleBar", "setState(): " + state);
        this.state = state;
    }

    /**
     * When the pager lands exactly on a page while settling, that page becomes currentItem and the
     * bar smooth-scrolls to it; every other callback makes the bar and indicator follow the drag
     * without animation.
     */
    public void onPageScrolled(int position, float positionOffset) {
        if (positionOffset == 0 && state == ViewPager.SCROLL_STATE_SETTLING) {
            currentItem = position;
            int centerX = getTitleCenterX(currentItem);
            updateIndicate(currentItem, 0);
            scrollView.smoothScrollTo(centerX, 0);
        } else {
            int centerX = getTitleCenterX(position);
            View titleView = titleContainer.getChildAt(position);
            View nextView = titleContainer.getChildAt(position + 1);
            // Starts as a share of itemWidth; with both neighbours present it becomes a share of
            // the distance between their centers, e.g. widths 200 and 300 at offset 0.5 give 0.5 *
            // (100 + 150) = 125 px.
            int offset = (int) (itemWidth * positionOffset);
            if (titleView != null && nextView != null) {
                offset = (int) (positionOffset * (titleView.getWidth() / 2
                        + nextView.getWidth() / 2));
            }
            updateIndicate(position, offset);
            scrollView.scrollTo(centerX + offset, 0);
        }
    }

    private void updateIndicate(int position, int offset) {
        // No child at position, as before any title is added or past the last one, leaves the
        // indicator unchanged.
        if (titleContainer.getChildAt(position) == null) {
            return;
        }
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) indicateView.getLayoutParams();
        // Centers the indicator under the title and then shifts it by offset, e.g. title left 400,
        // width 200 and indicator width 40 give 400 + 100 - 20 = 380 plus offset.
        params.leftMargin = titleContainer.getChildAt(position).getLeft() +
                titleContainer.getChildAt(position).getWidth() / 2 - indicateView.getWidth() / 2 +
                offset;
        params.gravity = Gravity.BOTTOM;
        indicateView.setLayoutParams(params);
        // Visibility is reapplied on each update, so a setShowindicate change appears at the next
        // update.
        indicateView.setVisibility(showIndicate ? View.VISIBLE : View.GONE);
    }

    public void updateHintVisibility(final int index, final long messageCount) {
        // Out-of-range indexes are ignored; a negative index gets a null child and returns below.
        if (index >= titleContainer.getChildCount()) {
            return;
        }
        final View view = titleContainer.getChildAt(index);
        if (view == null) {
            return;
        }
        final TextView hintView = view.findViewById(R.id.hint);
        // The hint shows for a positive messageCount and hides for zero or negative counts.
        hintView.setVisibility(messageCount > 0 ? View.VISIBLE : View.GONE);

    }

    public void setOnTitleClickListener(TitleClickListener listener) {
        onTitleClickListener = listener;
    }

    /**
     * Only stored; it takes effect the next time updateIndicate runs.
     */
    public void setShowindicate(boolean showIndicate) {
        this.showIndicate = showIndicate;
    }

    /**
     * Callbacks for title taps, each given the tapped title's index.
     */
    public interface TitleClickListener {
        void onTitleClick(int item);

        void onCurrentTitleClick(int item);
    }

}
