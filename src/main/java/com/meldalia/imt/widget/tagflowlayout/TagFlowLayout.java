/*
 * Lays out tag views made by an adapter in rows, left to right, and starts a new row when the next
 * tag's width plus margins would pass the usable width. setAdapter rebuilds all children and wires
 * each child's click to the listener. onMeasure adds up the rows to size the view, and onLayout
 * repeats the same wrapping rule to place the children, so the two must stay in step. Children
 * need MarginLayoutParams, which the layout-params overrides guarantee.
 */
package com.meldalia.imt.widget.tagflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.share.TagAdapter;

/**
 * Tags laid out left to right, wrapping to a new line when a line is full. The adapter makes the
 * tag views; a tap on one goes to the tag click listener with the tag.
 */
public class TagFlowLayout extends ViewGroup {

    public interface OnTagClickListener {
        /**
         * True when the tap is handled.
         */
        boolean onTagClick(View view, int position, String tag, TagFlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /**
     * Replaces every existing tag view with one view per adapter item, in adapter order. The
     * adapter must not be null, since getCount is called on it.
     */
    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTag(adapter, i);
        }
    }

    /**
     * The type parameter ties getItem's result to getView's argument, so the wildcard adapter is
     * used without casts. The listener gets the tag as text through String.valueOf, so a null item
     * arrives as "null".
     */
    private <T> void addTag(TagAdapter<T> adapter, final int position) {
        final T tag = adapter.getItem(position);
        View view = adapter.getView(this, position, tag);
        view.setOnClickListener(v -> {
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(v, position, String.valueOf(tag), TagFlowLayout.this);
            }
        });
        addView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The usable width for a row is the spec size minus the horizontal padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit, so every child stays on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the whole parent spec with nothing marked as used, so
            // its size does not depend on the row it lands in.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row wraps only when it already holds something, so a child wider than maxWidth
            // gets its own row rather than leaving an empty one. Example: with maxWidth 300 and
            // tags of 120, 120 and 100, the rows are 240 and 100 wide, widest is 240, and height
            // is the two row heights added.
            if (!unbounded && lineWidth > 0 && lineWidth + w > maxWidth) {
                widest = Math.max(widest, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last row is never closed inside the loop, so it is folded in here. With no visible
        // children both values stay 0 and only the padding counts.
        widest = Math.max(widest, lineWidth);
        height += lineHeight;
        // An EXACTLY width is taken as given. Otherwise the widest row plus padding is reported,
        // without resolving it against an AT_MOST limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually laid out rather than the measure spec, in coordinates relative
        // to this view.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // This is the same wrap test as in onMeasure: x above the left padding means the row
            // is not empty.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            // The child's box starts inside its margins, while x advances by the full
            // margin-inclusive width.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Params that fail this check are converted by ViewGroup through
     * generateLayoutParams(LayoutParams), so the MarginLayoutParams casts in measure and layout
     * hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
