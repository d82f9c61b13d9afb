package com.meldalia.imt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List with a header pinned at its top that names the section of the first visible row (the
 * index letter of a music list). When the next row starts a new section, that row pushes the
 * header up. The adapter fills the header and says, for a row, which state it is in.
 */
public class IndexableListView extends ListView {

    public interface PinnedHeaderAdapter {
        /**
         * 0: no header; 1: header shown in full; 2: the next row starts another section, so the
         * header is being pushed away.
         */
        int getHeaderState(int position);

        void configureHeader(View header, int position, int alpha);
    }

    private View headerView;
    private boolean headerVisible;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    /**
     * Puts the header in the state of the row now at the top.
     */
    public void updatePinnedHeader(int position) {
        ListAdapter adapter = getAdapter();
        if (headerView == null || !(adapter instanceof PinnedHeaderAdapter)) {
            return;
        }
        PinnedHeaderAdapter headerAdapter = (PinnedHeaderAdapter) adapter;
        int height = headerView.getHeight();
        switch (headerAdapter.getHeaderState(position)) {
            case 1:
                headerAdapter.configureHeader(headerView, position, 255);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerView.getWidth(), height);
                }
                headerVisible = true;
                break;
            case 2:
                View first = getChildAt(0);
                int bottom = first != null ? first.getBottom() : height;
                int y = bottom < height ? bottom - height : 0;
                int alpha = height > 0 ? 255 * (height + y) / height : 255;
                headerAdapter.configureHeader(headerView, position, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerView.getWidth(), height + y);
                }
                headerVisible = true;
                break;
            default:
                headerVisible = false;
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && headerView != null) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
