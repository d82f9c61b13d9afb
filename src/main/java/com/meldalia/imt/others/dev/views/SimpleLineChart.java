/*
 * Draws a line chart from two label arrays and a map of points, where each point pairs an x label
 * index with a y label index. Each setter replaces its part of the state and calls invalidate, so
 * the next onDraw picks up the change. onDraw works out the plot area from the padding, the widest
 * y label and the font spacing, then draws the axes, the labels and the line. The line joins the
 * points in ascending x index.
 */
package com.meldalia.imt.others.dev.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Map;
import java.util.TreeMap;

/**
 * A plain line chart for the developer screens: labelled x and y axes and one line through the
 * points, each point given as x label index to y label index.
 */
public class SimpleLineChart extends View {

    /**
     * Position i in an array is slot i on its axis. These fields are never null because the
     * setters replace null with an empty array.
     */
    private String[] xItems = new String[0];
    private String[] yItems = new String[0];
    /**
     * A TreeMap iterates its keys in ascending order, so the line runs left to right whatever
     * order the caller supplied.
     */
    private final TreeMap<Integer, Integer> data = new TreeMap<>();

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel radius of the point dots (2.5dp), also kept as a margin on both sides so edge dots and
     * labels are not clipped.
     */
    private final float pointRadius;

    public SimpleLineChart(Context context) {
        this(context, null);
    }

    public SimpleLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
        textPaint.setColor(Color.DKGRAY);
        // Sized in sp, so the labels follow the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9,
                getResources().getDisplayMetrics()));
        linePaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(density * 1.5f);
        pointPaint.setColor(Color.RED);
        pointRadius = density * 2.5f;
    }

    public void setXItem(String[] xItems) {
        this.xItems = xItems == null ? new String[0] : xItems;
        invalidate();
    }

    public void setYItem(String[] yItems) {
        this.yItems = yItems == null ? new String[0] : yItems;
        invalidate();
    }

    /**
     * Replaces the points: key is the index into the x labels, value the index into the y labels.
     */
    public void setData(Map<Integer, Integer> points) {
        // Clearing first means points absent from the new map disappear. The map copies the
        // entries, so later changes to the caller's map have no effect.
        data.clear();
        if (points != null) {
            data.putAll(points);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The left margin has to fit the widest y label.
        float labelWidth = 0;
        for (String label : yItems) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(label == null ? "" : label));
        }
        float textHeight = textPaint.getFontSpacing();
        // Example: with no padding, a widest label of 30px and a radius of 5px, the y axis sits at
        // x = 40.
        float left = getPaddingLeft() + labelWidth + pointRadius * 2;
        float top = getPaddingTop() + textHeight / 2;
        float right = getWidth() - getPaddingRight() - pointRadius * 2;
        // Keeps one and a half lines below the x axis for the x labels.
        float bottom = getHeight() - getPaddingBottom() - textHeight * 1.5f;
        // A view too small for any plot area draws nothing, not even the axes.
        if (right <= left || bottom <= top) {
            return;
        }

        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);

        // The minimum of 1 avoids dividing by zero when there are no labels; one slot then spans
        // the whole axis.
        int xCount = Math.max(xItems.length, 1);
        int yCount = Math.max(yItems.length, 1);
        // Each label owns a slot one step wide, and its point sits at the slot's centre. Example:
        // a 300px axis with 3 labels gives a 100px step, so index 0 sits at left + 50 and index 2
        // at left + 250.
        float xStep = (right - left) / xCount;
        float yStep = (bottom - top) / yCount;

        for (int i = 0; i < yItems.length; i++) {
            float y = yAt(i, bottom, yStep);
            String label = yItems[i] == null ? "" : yItems[i];
            // Right-aligned so the text ends one radius left of the axis; adding a third of the
            // line height roughly centres the text on its slot.
            canvas.drawText(label, left - pointRadius - textPaint.measureText(label), y + textHeight / 3, textPaint);
        }
        for (int i = 0; i < xItems.length; i++) {
            String label = xItems[i] == null ? "" : xItems[i];
            float x = xAt(i, left, xStep);
            // Centred under its slot, with the baseline one line below the axis.
            canvas.drawText(label, x - textPaint.measureText(label) / 2, bottom + textHeight, textPaint);
        }

        float lastX = 0;
        float lastY = 0;
        boolean first = true;
        for (Map.Entry<Integer, Integer> point : data.entrySet()) {
            float x = xAt(point.getKey(), left, xStep);
            float y = yAt(point.getValue(), bottom, yStep);
            // The first point has no segment before it. Each later point draws a segment from the
            // previous point, then its dot, so the dot sits on top of the line.
            if (!first) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            canvas.drawCircle(x, y, pointRadius, pointPaint);
            lastX = x;
            lastY = y;
            first = false;
        }
    }

    private static float xAt(int index, float left, float step) {
        return left + step * (index + 0.5f);
    }

    private static float yAt(int index, float bottom, float step) {
        // Canvas y grows downward, so higher indices are placed further above the bottom.
        return bottom - step * (index + 0.5f);
    }
}
