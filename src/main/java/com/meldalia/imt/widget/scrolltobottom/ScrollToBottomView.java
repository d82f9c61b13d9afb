/*
 * Builds the jump button entirely in code: a 40dp white circle with a grey outline holding a down
 * arrow, placed in the centre with 6dp margins. The red count badge is pinned to the top end
 * corner, where those margins let it sit partly outside the circle. After construction only
 * setScrollBtnCount changes anything, by setting the badge text and its visibility.
 */
package com.meldalia.imt.widget.scrolltobottom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The round "jump to the newest message" button of the chat, with a badge that counts the
 * messages that came in below the visible part of the list. A count of zero hides the badge.
 */
public class ScrollToBottomView extends FrameLayout {

    /**
     * Badge text. It starts hidden and is shown only by setScrollBtnCount with a positive count.
     */
    private final TextView countView;

    public ScrollToBottomView(Context context) {
        this(context, null);
    }

    public ScrollToBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollToBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Diameter of the circle in pixels.
        int size = dp(40);
        ImageView arrow = new ImageView(context);
        arrow.setImageResource(android.R.drawable.arrow_down_float);
        arrow.setScaleType(ImageView.ScaleType.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        circle.setStroke(dp(1), Color.LTGRAY);
        arrow.setBackground(circle);
        LayoutParams arrowParams = new LayoutParams(size, size, Gravity.CENTER);
        // The margins make the layout 52dp wide, leaving space around the circle for the badge
        // corner.
        arrowParams.setMargins(dp(6), dp(6), dp(6), dp(6));
        addView(arrow, arrowParams);

        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        countView.setGravity(Gravity.CENTER);
        // A 16dp minimum width with 8dp corner radius and 16dp height makes one digit a circle and
        // longer text a pill.
        countView.setMinWidth(dp(16));
        countView.setPadding(dp(4), 0, dp(4), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setCornerRadius(dp(8));
        badge.setColor(Color.RED);
        countView.setBackground(badge);
        countView.setVisibility(GONE);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END));
    }

    /**
     * Shows how many new messages wait below; 100 and more show as "99+".
     */
    public void setScrollBtnCount(int count) {
        // Zero or a negative count only hides the badge, leaving the old text in place.
        if (count <= 0) {
            countView.setVisibility(GONE);
            return;
        }
        // Caps the label at three characters; for example, 150 shows as 99+.
        countView.setText(count > 99 ? "99+" : String.valueOf(count));
        countView.setVisibility(VISIBLE);
    }

    /**
     * Converts dp to pixels for this display. The cast truncates, so at density 1.5 one dp becomes
     * 1 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
