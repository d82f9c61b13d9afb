/*
 * Draws grid lines over the cells after the children are drawn: a top edge on every cell, and a
 * right edge between columns of full rows, with the column count taken from the first child's
 * width.
 */
package com.meldalia.imt.widget.virtualkeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.blizchat.R;

public class KeyboardGridView extends GridView {

	public KeyboardGridView(Context context) {
		super(context);
	}

	public KeyboardGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		View view = getChildAt(0);
		// Without a measured first child the column count below would divide by zero, so nothing
		// extra is drawn.
		if (view == null || view.getWidth() == 0) {
			return;
		}
		// Assumes equal-width cells; e.g. a 300 px grid over 100 px cells gives 3 columns, so with
		// 7 children cells 1, 2, 4 and 5 get a right edge but 3, 6 and 7 do not.
		int column = getWidth() / view.getWidth();
		int childCount = getChildCount();

		Paint paint = new Paint();
		paint.setAlpha(2);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.common_white_transparent_20));

		for (int i = 0; i < childCount; i++) {
			View cellView = getChildAt(i);
			canvas.drawLine(cellView.getLeft(), cellView.getTop(), cellView.getRight(), cellView.getTop(), paint);
			// vertical separator for every cell except the last column and the incomplete last row
			if ((i + 1) % column != 0 && (i + 1) <= childCount - childCount % column) {
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), cellView.getBottom(), paint);
			}
		}
	}
}
