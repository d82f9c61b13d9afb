/*
 * The pinned header is never added as a child. dispatchDraw lets the list draw its rows, then
 * updatePinnedView finds the group of the first visible row, asks the PinnedExpandableAdapter for
 * a header view, measures and lays it out by hand, and dispatchDraw paints it shifted by
 * pinnedOffset. pinnedView and pinnedGroup persist between frames so the adapter gets the previous
 * view back for the same group.
 */
package com.meldalia.imt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import app.share.PinnedExpandableAdapter;

/**
 * Expandable list that keeps the header of the group being scrolled through pinned at its top.
 * The next group's row pushes the pinned header up as it arrives.
 */
public class PinnedExpandableListView extends ExpandableListView {
    private View pinnedView;
    private int pinnedGroup = -1;
    private int pinnedOffset;

    public PinnedExpandableListView(Context context) {
        super(context);
    }

    public PinnedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True when the first row is fully shown at the top.
     */
    public boolean isAtTop() {
        // An empty list counts as at the top; otherwise the first row must be position 0 and not
        // scrolled up into the top padding.
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    public void scrollToGroup(int groupPosition) {
        setSelectedGroup(groupPosition);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }

    private void updatePinnedView() {
        PinnedExpandableAdapter adapter = getPinnedAdapter();
        int first = getFirstVisiblePosition();
        if (adapter == null || getChildCount() == 0) {
            pinnedView = null;
            return;
        }
        long packed = getExpandableListPosition(first);
        int group = getPackedPositionGroup(packed);
        // Only an open group whose header has scrolled away gets a pinned copy.
        if (group < 0 || !isGroupExpanded(group)
                || (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= 0)) {
            pinnedView = null;
            pinnedGroup = -1;
            return;
        }
        // The previous view is offered back only when it belongs to the same group; for any other
        // group null is passed.
        View view = adapter.getPinnedGroupView(group, pinnedGroup == group ? pinnedView : null, this);
        if (view == null) {
            pinnedView = null;
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The width is fixed to the list's inner width and the height is left free, so the header
        // takes its natural height, which then sets how far it can be pushed.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedGroup = group;

        // The next group's row, once it reaches the pinned header, pushes it up.
        pinnedOffset = 0;
        // Example: with a 48-pixel header and the next group's row at top 30, pinnedOffset becomes
        // 30 - 48 = -18, so the header is drawn 18 pixels above the top edge.
        int nextGroupPos = getFlatListPosition(getPackedPositionForGroup(group + 1));
        int childIndex = nextGroupPos - first;
        // No push happens when the group is the last one or when the next group's row is not among
        // the laid-out children.
        if (group + 1 < adapter.getGroupCount() && childIndex >= 0 && childIndex < getChildCount()) {
            int nextTop = getChildAt(childIndex).getTop();
            if (nextTop < view.getMeasuredHeight()) {
                pinnedOffset = nextTop - view.getMeasuredHeight();
            }
        }
    }

    private PinnedExpandableAdapter getPinnedAdapter() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        return adapter instanceof PinnedExpandableAdapter ? (PinnedExpandableAdapter) adapter : null;
    }
}
