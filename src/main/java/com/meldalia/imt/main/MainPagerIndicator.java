/*
 * A horizontal row of equal-width tabs, each with an icon, a label and a hint badge, plus a
 * listener for tab clicks. Tab indices follow the order in which addTab is called. A click is
 * reported as reselected when its index equals the last value passed to setCurrentItem, and as
 * selected otherwise. The listener has to call setCurrentItem itself, because a click never
 * changes the selection. setTabHint and setTabBadge update a single tab's badge, and an index with
 * no tab changes nothing.
 */
package com.meldalia.imt.main;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.Logger;

import com.blizchat.R;

public class MainPagerIndicator extends LinearLayout {

    public interface OnIndicatorClickListener {
        void onItemSelected(View view, int index);

        void onItemReselected(View view, int index);
    }

    private OnIndicatorClickListener indicatorClickListener;

    private long pendingHint = 0;
    private View selectedView = null;
    /**
     * The only selection state. It is changed only by setCurrentItem and is read to tell a select
     * from a reselect.
     */
    private int currentItem = 0;

    public MainPagerIndicator(Context context) {
        super(context);
    }

    public MainPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the stored selection to the tab views again after a configuration change.
        setCurrentItem(currentItem);
    }

    public void setIndicatorClickListener(OnIndicatorClickListener indicatorClickListener) {
        this.indicatorClickListener = indicatorClickListener;
    }

    public void addTab(int icon, int name) {
        Logger.debug("UI.PagerIndicator", "addIndicator(): " + getContext().getString(name));

        View view = View.inflate(getContext(), R.layout.main_pager_indicator_itemview, null);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.label)).setText(name);

        // The index is read before addView, so the first tab added is 0, the next is 1, and so on.
        // The click handler keeps this value.
        final int index = getChildCount();
        // A width of 0 with weight 1 gives every tab an equal share of the row.
        addView(view, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, clicks are ignored.
                if (indicatorClickListener != null) {
                    if (isCurrentTab(view, index)) {
                        indicatorClickListener.onItemReselected(view, index);
                    } else {
                        indicatorClickListener.onItemSelected(view, index);
                    }
                }
            }
        });
    }

    public void setTabHint(int index, long value) {

        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            if (view == null) {
                continue;
            }

            if (i != index) {
                continue;
            }

            // Zero or negative hides the badge. Values above 99 show "...", so 150 shows "..." and
            // 7 shows "7".
            view.findViewById(R.id.hint).setVisibility(value <= 0 ? GONE : VISIBLE);
            ((TextView) view.findViewById(R.id.hint)).setText(value > 99 ? "..." : (value + ""));
            break;
        }
    }

    public void setTabBadge(int index, long value) {

        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            if (view == null) {
                continue;
            }

            if (i != index) {
                continue;
            }

            TextView hintView = view.findViewById(R.id.hint);
            // a negative value shows a small dot without a number
            if (value < 0) {
                // The dot uses the smaller common_10 size. The number badge below goes back to
                // common_16, so switching between the two resizes the view.
                int width = (int) getResources().getDimension(R.dimen.common_10);
                hintView.getLayoutParams().height = width;
                hintView.getLayoutParams().width = width;
                hintView.setVisibility(VISIBLE);
                hintView.setText("");
            } else {
                int width = (int) getResources().getDimension(R.dimen.common_16);
                hintView.getLayoutParams().height = width;
                hintView.getLayoutParams().width = width;
                // Same rules as setTabHint: zero hides the badge and anything above 99 becomes
                // "...".
                hintView.setVisibility(value <= 0 ? GONE : VISIBLE);
                hintView.setText(value > 99 ? "..." : (value + ""));
            }
            break;
        }
    }


    public void setCurrentItem(int index) {
        Logger.debug("UI.PagerIndicator", "setCurrentItem(): " + index);
        // The index is stored even when no tab has it; in that case every tab is left unselected.
        currentItem = index;

        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            if (view == null) {
                continue;
            }

            if (i == index) {
                view.setSelected(true);
                continue;
            } else {
                view.setSelected(false);
            }
        }
    }

    private boolean isCurrentTab(View view, int index) {
        // Only the stored index decides this; the clicked view is not looked at.
        return currentItem == index;
    }
}
