/*
 * Adds fixed gaps between the cells of a grid RecyclerView and paints them with one solid color.
 * getItemOffsets reserves the space: each cell gets a share of the horizontal spacing by column,
 * and the vertical spacing below it unless it is in the last row and edges are off. onDraw fills
 * the same gaps by drawing the ColorDrawable under and to the right of each visible child. Span
 * count and the last-row test come from GridLayoutManager or StaggeredGridLayoutManager.
 */
package app.share;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
	private int verticalSpacing;
	private int horizontalSpacing;
	private boolean includeEdges;
	/**
	 * One ColorDrawable is reused for every divider; its bounds are reset before each draw.
	 */
	private Drawable divider;

	public GridDividerDecoration(int verticalSpacing, int horizontalSpacing, int color, boolean showEdge) {
		this.verticalSpacing = verticalSpacing;
		this.includeEdges = showEdge;
		this.horizontalSpacing = horizontalSpacing;
		divider = new ColorDrawable(color);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		drawHorizontalDividers(c, parent);
		drawVerticalDividers(c, parent);
	}

	/**
	 * Draws a strip verticalSpacing tall under each child, as wide as the child plus its side
	 * margins. Last-row children are skipped unless includeEdges is set.
	 */
	private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			if (!isLastRowOrColumn(parent, parent.getChildLayoutPosition(child), getSpanCount(parent),
					parent.getAdapter().getItemCount()) || includeEdges) {
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				final int left = child.getLeft() - params.leftMargin;
				final int right = child.getRight() + params.rightMargin;
				final int top = child.getBottom() + params.bottomMargin;
				final int bottom = top + verticalSpacing;

				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}

	/**
	 * Draws a strip horizontalSpacing wide to the right of each child, tall enough to cover the
	 * row gap below it too. Children in the last column are skipped; with span 3 these are adapter
	 * positions 2, 5 and 8. A child at NO_POSITION (-1) gives (0 % span) == 0 and is skipped too.
	 */
	private void drawVerticalDividers(Canvas c, RecyclerView parent) {
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			if ((parent.getChildViewHolder(child).getAdapterPosition() + 1) % getSpanCount(parent) == 0) {
				continue;
			}

			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int top = child.getTop() - params.topMargin;
			final int bottom = child.getBottom() + params.bottomMargin + verticalSpacing;
			final int left = child.getRight() + params.rightMargin;
			int right = left + horizontalSpacing;
			if (i == childCount - 1) {
				right -= horizontalSpacing;
			}

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
	                           RecyclerView.State state) {
		final int column;
		final int spanCount = getSpanCount(parent);
		final int itemCount = parent.getAdapter().getItemCount();

		final int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

		// A negative position leaves outRect as it was passed in.
		if (position < 0) {
			return;
		}

		// Set the left and right offset
		column = position % spanCount;
		// Each column gets the same total inset, and neighbouring insets add up to the full gap.
		// With spacing 30 and span 3: column 0 gets left 0 and right 20, column 1 gets 10 and 10,
		// and column 2 gets 20 and 0. Each gap is therefore 20 + 10 = 30.
		final int left = horizontalSpacing * column / spanCount;
		final int right = horizontalSpacing - ((column + 1) * horizontalSpacing / spanCount);
		outRect.set(left, 0, right, 0);

		// Set the offset between rows
		if (isLastRowOrColumn(parent, position, spanCount, itemCount)) {
			if (includeEdges) {
				outRect.bottom = verticalSpacing;
			} else {
				outRect.bottom = 0;
			}
		} else {
			outRect.bottom = verticalSpacing;
		}
	}

	/**
	 * Returns -1 for any other layout manager.
	 */
	private int getSpanCount(RecyclerView parent) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		int spanCount = -1;
		if (layoutManager instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
		}

		return spanCount;
	}

	/**
	 * For grids and vertical staggered grids this is the last-row test. For a horizontal staggered
	 * grid it is true for the last position of each span group. Any other layout manager gives
	 * false.
	 */
	private boolean isLastRowOrColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			return isInLastRow(pos, spanCount, childCount);
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			final int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
			if (orientation == StaggeredGridLayoutManager.VERTICAL) {
				return isInLastRow(pos, spanCount, childCount);
			} else {
				return (pos + 1) % spanCount == 0;
			}
		}

		return false;
	}

	/**
	 * The last row holds the remainder, or a full span when the count divides evenly. With 7 items
	 * and span 3, only position 6 qualifies; with 6 items, positions 3 to 5 do.
	 */
	private boolean isInLastRow(int pos, int spanCount, int childCount) {
		int rLen = childCount % spanCount;
		return rLen == 0 ? (pos >= childCount - spanCount) : (pos >= childCount - rLen);
	}
}
