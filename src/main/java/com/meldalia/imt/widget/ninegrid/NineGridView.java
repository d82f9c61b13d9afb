/*
 * Lays out up to nine square image cells in a grid whose column count depends on how many items
 * the adapter holds. setAdapter rebuilds every cell from the adapter's items, passes each one to
 * the ImageLoader if one is set, and stores the column count. onMeasure and onLayout both read
 * that count: onMeasure divides the width into equal square cells with a fixed gap between them
 * and takes the height from the number of rows, and onLayout places each child by its index. Cells
 * are filled only while setAdapter runs, so the loader has to be set before it.
 */
package com.meldalia.imt.widget.ninegrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.share.NineGridBaseAdapter;
import app.share.NineGridItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of up to nine image cells for the photos of a post or message: one image alone, two or four
 * in two columns, any other count in three. The image loader fills each cell; a tap goes to the
 * adapter. When the adapter has more images than cells, the last cell shows "+count".
 */
public class NineGridView extends ViewGroup {
    /**
     * Cap on the number of cells; items past the ninth get no cell.
     */
    private static final int MAX_SIZE = 9;

    public interface ImageLoader {
        void displayImage(Context context, ImageView imageView, NineGridItem item);
    }

    /**
     * Space between cells in pixels, converted from 3dp once at construction and used both across
     * and down.
     */
    private final int gap;
    private final List<ImageView> imageViews = new ArrayList<>();
    private ImageLoader imageLoader;
    private NineGridBaseAdapter adapter;
    /**
     * Set by setAdapter from the item count and read by onMeasure and onLayout, so it has to match
     * the current children.
     */
    private int columns = 1;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public int getMaxSize() {
        return MAX_SIZE;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * The cells now shown, in order.
     */
    public List<ImageView> getImageViews() {
        // Returns a copy, so callers cannot add or remove cells in the internal list.
        return new ArrayList<>(imageViews);
    }

    public void setAdapter(NineGridBaseAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        imageViews.clear();
        List<NineGridItem> items = adapter.getItems();
        // A null item list counts as empty, and more than nine items are cut to nine.
        int count = items == null ? 0 : Math.min(items.size(), MAX_SIZE);
        // One item gets one column, two or four get two columns (a row or a 2x2 square), and three
        // or five to nine get three. For example, five items fill a row of three and a row of two.
        columns = count == 1 ? 1 : (count == 2 || count == 4) ? 2 : 3;
        for (int i = 0; i < count; i++) {
            CellView cell = new CellView(getContext());
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each cell captures its own index. The click is passed to whichever adapter is set
            // when the tap happens.
            final int index = i;
            cell.setOnClickListener(v -> {
                if (NineGridView.this.adapter != null) {
                    NineGridView.this.adapter.performClick(NineGridView.this, index);
                }
            });
            // Only the ninth cell can carry the overflow label, and only when the item list
            // reached nine.
            if (i == MAX_SIZE - 1 && adapter.getOverflowCount() > 0) {
                cell.overflowText = "+" + adapter.getOverflowCount();
            }
            addView(cell);
            imageViews.add(cell);
            // Without a loader the cell stays blank, and setting a loader later does not fill
            // cells that already exist.
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), cell, items.get(i));
            }
        }
        // An empty grid takes no space at all.
        setVisibility(count == 0 ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        // Cell side example: a 360 px width with 3 columns and a 9 px gap gives (360 - 18) / 3 =
        // 114 px. Integer division drops any remainder at the right edge.
        int cell = count == 0 ? 0 : (width - gap * (columns - 1)) / columns;
        // Rows by ceiling division: five items in three columns give (5 + 2) / 3 = 2 rows.
        int rows = count == 0 ? 0 : (count + columns - 1) / columns;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        // The width is whatever size the parent offers, whatever the spec mode. The height is
        // exactly the rows and the gaps between them plus padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = child.getMeasuredWidth();
            // Children go row by row. Index 4 in three columns is column 1, row 1, so it sits one
            // cell plus one gap in from each padding edge.
            int left = getPaddingLeft() + (i % columns) * (size + gap);
            int top = getPaddingTop() + (i / columns) * (size + gap);
            child.layout(left, top, left + size, top + size);
        }
    }

    /**
     * A cell, with the overflow count over a dark veil when it has one.
     */
    private static class CellView extends ImageView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private String overflowText;

        CellView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (overflowText == null) {
                return;
            }
            // A semi-transparent black veil darkens the image so the white count stays readable.
            canvas.drawColor(0x88000000);
            paint.setColor(Color.WHITE);
            // Centres the text vertically. Ascent is negative, so subtracting the mean of descent
            // and ascent moves the baseline below the middle by half the glyph height.
            float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(overflowText, getWidth() / 2f, y, paint);
        }
    }
}
