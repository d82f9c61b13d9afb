/*
 * Draws a horizontally scrolling row of page titles with an underline indicator that follows a
 * ViewPager. addTitle appends titles, and each one keeps its index for click callbacks. The host
 * forwards pager events through setState, onPageScrolled and setCurrentItem, which recolor the
 * selected title, move the indicator and scroll the row so that title sits near the screen center.
 * Each title gets a minimum width from setMaxPageCount, and a configuration change recomputes that
 * width and applies it again to the existing titles.
 */
package com.meldalia.imt.content;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.Logger;

import com.blizchat.R;

public class ContentPagersTitleBar extends FrameLayout {

    private LinearLayout titleContainer;
    private HorizontalScrollView scrollView;
    private View indicateView;

    private int screenWidth;
    private float minTitleWidth;
    private int itemMinWidth;

    /**
     * Index of the highlighted title: clicks on it are ignored, and the indicator is placed from
     * it again after a configuration change.
     */
    private int currentItem = 0;
    // pager scroll state: 0 idle, 2 settling
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private TitleClickListener itemClickListener;

    public ContentPagersTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public ContentPagersTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContentPagersTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initMetrics();
        resizeTitles();
        // The delay gives the resized titles time to be laid out, because updateIndicator and
        // getItemOffset read each title's measured left edge and width.
        titleContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateIndicator(currentItem, 0);
                setCurrentItem(currentItem);
            }
        }, 300);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.widget_pagers_title_bar, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
        titleContainer = (LinearLayout) findViewById(R.id.titles);
        indicateView = findViewById(R.id.widget_title_bar_indicate_view);
        initMetrics();
    }

    private void resizeTitles() {
        int count = titleContainer.getChildCount();
        if (count <= 0) {
            return;
        }
        setMaxPageCount(count);
        FrameLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Each title is taken out and put back at its own index, so its new minimum width and
        // layout params apply without changing the order that the click indices rely on.
        for (int i = count - 1; i >= 0; i--) {
            View child = titleContainer.getChildAt(i);
            titleContainer.removeView(child);
            child.setMinimumWidth(itemMinWidth);
            titleContainer.addView(child, i, params);
        }
    }

    private void initMetrics() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        minTitleWidth = getContext().getResources().getDimension(R.dimen.common_70);
        itemMinWidth = (int) minTitleWidth;
    }

    public void setMaxPageCount(int pagerCount) {
        // Example with a 1080-pixel screen and a 200-pixel minimum: 3 pages need 600 pixels, which
        // is less than the screen, so each gets 1080 / 3 = 360; 6 pages need 1200, so each keeps
        // 200 and the row scrolls. The result only reaches titles added afterwards or titles
        // resized on a configuration change; resizeTitles only passes a positive count to the
        // division.
        if (((int) minTitleWidth) * pagerCount >= screenWidth) {
            itemMinWidth = (int) minTitleWidth;
        } else {
            itemMinWidth = screenWidth / pagerCount;
        }
    }

    public void addTitle(int titleResId) {
        addTitle(getResources().getString(titleResId));
    }

    /**
     * textStyle is a Typeface style constant and textColor is a color resource id. The index is
     * the title's position when it is added, and that is the value reported to the click listener.
     */
    public void addTitle(String title, int textStyle, int textColor) {
        scrollView.setVisibility(View.VISIBLE);
        View titleView = View.inflate(getContext(), R.layout.widget_pagers_title_bar_item, null);
        TextView textView = (TextView) titleView.findViewById(R.id.title);
        Typeface typeface = Typeface.defaultFromStyle(textStyle);
        textView.setTypeface(typeface);
        textView.setTextColor(getResources().getColor(textColor));
        textView.setText(title);
        final int index = titleContainer.getChildCount();
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setMinimumWidth(itemMinWidth);

        titleContainer.addView(titleView, LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && index != currentItem) {
                    itemClickListener.onItemClick(index);
                }
            }
        });
    }

    public void addTitle(String title) {
        scrollView.setVisibility(View.VISIBLE);
        View titleView = View.inflate(getContext(), R.layout.widget_pagers_title_bar_item, null);
        TextView textView = (TextView) titleView.findViewById(R.id.title);
        // New titles start in this resource color, while setCurrentItem repaints the unselected
        // ones with the literal 0xFF666666.
        textView.setTextColor(getResources().getColor(R.color.color_666666));
        textView.setText(title);
        final int index = titleContainer.getChildCount();
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setMinimumWidth(itemMinWidth);

        titleContainer.addView(titleView, LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && index != currentItem) {
                    itemClickListener.onItemClick(index);
                }
            }
        });
    }

    public void setCurrentItem(int item) {
        Logger.log("UI.TitleBar", "setCurrentItem(): " + item);

        currentItem = item;
        int count = this.titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View titleItem = this.titleContainer.getChildAt(i);
            TextView textView = (TextView) titleItem.findViewById(R.id.title);
            textView.setTextColor(i == item ? getResources().getColor(R.color.common_content_view_normal_blue_color)
                    : 0xFF666666);
        }
        // The row scrolls here only while the pager is idle; during a drag or a settle,
        // onPageScrolled moves it instead.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            int targetOffset = getItemOffset(currentItem);
            scrollView.smoothScrollTo(targetOffset, 0);
        }
    }

    public void setCurrentItemColored(int item, int textColor) {
        Logger.log("UI.TitleBar", "setCurrentItem(): " + item);

        currentItem = item;
        int count = this.titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View titleItem = this.titleContainer.getChildAt(i);
            TextView textView = (TextView) titleItem.findViewById(R.id.title);
            textView.setTextColor(i == item ? getResources().getColor(R.color.common_base_color_green)
                    : getResources().getColor(textColor));
        }
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            int targetOffset = getItemOffset(currentItem);
            scrollView.smoothScrollTo(targetOffset, 0);
        }
    }

    /**
     * Takes a resource id, not a color value, because it is passed to setBackgroundResource.
     */
    public void setIndicateViewColor(int color) {
        indicateView.setBackgroundResource(color);
    }

    // Scroll offset that centers the given title on the screen.
    private int getItemOffset(int itemIndex) {
        // Adds the widths of the titles before the target plus half of its own width, then
        // subtracts half the screen. Widths 200, 200 and 300 with index 2 on a 1080 screen give
        // 200 + 200 + 150 - 540 = 10. If a title is missing, the lookup throws, and the catch
        // assumes every title is itemMinWidth wide: index 2 with a width of 200 gives 5 * 200 / 2
        // - 540 = -40.
        int targetOffset = 0;
        try {
            for (int i = 0; i <= itemIndex; i++) {
                if (i == itemIndex) {
                    targetOffset += titleContainer.getChildAt(itemIndex).getWidth() / 2;
                } else {
                    targetOffset += titleContainer.getChildAt(i).getWidth();
                }
            }
            targetOffset = targetOffset - screenWidth / 2;
        } catch (Exception e) {
            targetOffset = (itemIndex * 2 + 1) * itemMinWidth / 2 - screenWidth / 2;
        }
        return targetOffset;
    }

    public void setState(int state) {
        Logger.log("UI.TitleBar", "setState(): " + state);

        // Expects ViewPager SCROLL_STATE values; setCurrentItem and onPageScrolled branch on the
        // stored value.
        this.scrollState = state;
    }

    public void onPageScrolled(int position, float positionOffset) {
        // An offset of exactly 0 while settling means the page has arrived, so its index is
        // adopted, the indicator snaps to it and the row glides there.
        if (positionOffset == 0.0f && this.scrollState == ViewPager.SCROLL_STATE_SETTLING) {
            this.currentItem = position;
            int targetOffset = getItemOffset(this.currentItem);
            updateIndicator(currentItem, 0);
            scrollView.smoothScrollTo(targetOffset + 0, 0);
        } else {
            int targetOffset = getItemOffset(position);
            // While the page moves, the indicator and the row follow by the fraction times
            // itemMinWidth. Position 1 at offset 0.5 with a 200-pixel width shifts both by 100
            // pixels past title 1. scrollTo jumps without animation, so the row keeps up with
            // every callback.
            int offsetX = (int) (positionOffset * itemMinWidth);
            updateIndicator(position, offsetX);
            scrollView.scrollTo(targetOffset + offsetX, 0);
        }
    }

    private void updateIndicator(int itemIndex, int offset) {
        // An index beyond the last title returns null, and the indicator stays where it was.
        if (titleContainer.getChildAt(itemIndex) == null) {
            return;
        }
        FrameLayout.LayoutParams indicateLP = (LayoutParams) indicateView.getLayoutParams();
        indicateLP.leftMargin = titleContainer.getChildAt(itemIndex).getLeft() + offset;
        indicateLP.width = titleContainer.getChildAt(itemIndex).getWidth();
        indicateLP.gravity = Gravity.BOTTOM;
        indicateView.setLayoutParams(indicateLP);
        indicateView.setVisibility(View.VISIBLE);
    }

    public void setOnTitleClickListener(TitleClickListener listener) {
        itemClickListener = listener;
    }

    public interface TitleClickListener {
        public void onItemClick(int position);
    }

}
