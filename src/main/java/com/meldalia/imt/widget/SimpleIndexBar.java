/*
 * Draws a vertical strip of letters and turns touches on it into list scrolls. setData walks the
 * items once and records each distinct first letter of sortKey, with the index of the first item
 * that has it, then redraws. onDraw splits the view height into equal cells, one per letter.
 * onTouchEvent maps a touch's y to a cell and asks the LinearLayoutManager from setLayoutManager
 * to bring that letter's first row to the top. Until both data and a layout manager are set,
 * touches fall through to View.
 */
package com.meldalia.imt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.share.CountryCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Column of index letters beside a list sorted by sort key: a letter is shown for each first
 * letter found in the data, and touching it scrolls the list to the first row with that letter.
 */
public class SimpleIndexBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * letters and positions are parallel lists: positions.get(i) is the index of the first item
     * whose letter is letters.get(i).
     */
    private final List<String> letters = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    public SimpleIndexBar(Context context) {
        this(context, null);
    }

    public SimpleIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * Takes the letters, and where each begins, from the items in list order.
     */
    public SimpleIndexBar setData(List<CountryCode> items) {
        letters.clear();
        positions.clear();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                String key = items.get(i).sortKey;
                // Null or empty keys are grouped under #; other keys use their first character
                // upper-cased, so "bel" and "Bra" both give B.
                String letter = key == null || key.isEmpty() ? "#" : key.substring(0, 1).toUpperCase();
                // Only the first item with each letter is recorded, so letters keep list order,
                // and a letter that turns up again later keeps its first position.
                if (!letters.contains(letter)) {
                    letters.add(letter);
                    positions.add(i);
                }
            }
        }
        invalidate();
        return this;
    }

    public SimpleIndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // Each letter gets an equal share of the full height; 26 letters in 520 px gives 20 px
        // cells.
        float cell = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            // drawText takes a baseline, so subtracting half of descent plus ascent centres the
            // glyphs vertically on the cell's middle.
            float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty() || layoutManager == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // With height 260 and 26 letters, y 135 gives index 13; the next line clamps touches
            // dragged above or below the view.
            int index = (int) (event.getY() / getHeight() * letters.size());
            index = Math.max(0, Math.min(index, letters.size() - 1));
            layoutManager.scrollToPositionWithOffset(positions.get(index), 0);
            return true;
        }
        // ACTION_UP is consumed as well; any other action goes to View's handling.
        return action == MotionEvent.ACTION_UP || super.onTouchEvent(event);
    }
}
