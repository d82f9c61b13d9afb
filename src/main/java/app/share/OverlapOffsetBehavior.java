/*
 * CoordinatorLayout behavior that places a child directly below a dependency view chosen by the
 * subclass, then shifts it upward by a share of a maximum offset so it overlaps that view.
 * Measuring gives the child the available height minus the dependency's measured height plus
 * getViewHeight. Layout builds bounds under the dependency's bottom, applies gravity, subtracts
 * calculateOffset, and records the pre-shift gap for subclasses. No shift happens until
 * setMaxOffset is given a non-zero value.
 */
package app.share;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;

public abstract class OverlapOffsetBehavior extends OffsetBehavior<View> {
    /**
     * Reused on each layout pass; holds the area below the dependency before gravity is applied.
     */
    protected final Rect bounds = new Rect();
    /**
     * Receives the child frame after gravity placement.
     */
    final Rect tempRect1 = new Rect();
    /**
     * Upper limit in pixels of the upward shift; zero disables the shift.
     */
    private int maxOffset;
    /**
     * Gap from the dependency's bottom to the child's gravity-placed top, taken before the shift;
     * reset to zero when there is no dependency.
     */
    private int overlapOffset = 0;

    /**
     * Returning null makes measuring and layout fall back to the default behavior.
     */
    protected abstract View findDependency(List<View> list);

    /**
     * Fraction of maxOffset to apply. calculateOffset clamps the result, so ratios outside 0..1
     * saturate.
     */
    protected float getRatio(View v) {
        return 1.0f;
    }

    /**
     * The default cancels the subtraction in onMeasureChild, so the child gets the full available
     * height.
     */
    protected int getViewHeight(View view) {
        return view.getMeasuredHeight();
    }

    public OverlapOffsetBehavior() {
    }

    public OverlapOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        int childLpHeight = child.getLayoutParams().height;
        // Only MATCH_PARENT and WRAP_CONTENT heights are resized; a fixed height returns false so
        // the parent measures normally.
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT || childLpHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            View dependency = findDependency(parent.getDependencies(child));
            if (dependency != null) {
                int parentHeightMode;
                int parentHeightSize;
                // Copies fitsSystemWindows from the dependency, then requests another layout and
                // returns true, skipping measurement in this pass.
                if (ViewCompat.getFitsSystemWindows(dependency) && !ViewCompat.getFitsSystemWindows(child)) {
                    ViewCompat.setFitsSystemWindows(child, true);
                    if (ViewCompat.getFitsSystemWindows(child)) {
                        child.requestLayout();
                        return true;
                    }
                }
                if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                    parentHeightMode = View.MeasureSpec.EXACTLY;
                } else {
                    parentHeightMode = View.MeasureSpec.AT_MOST;
                }
                int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
                // A spec reporting size 0 falls back to the parent's current height.
                if (availableHeight == 0) {
                    availableHeight = parent.getHeight();
                }
                // Example: 1000 available with a dependency measured at 200 gives 1000 - 200 + 200
                // = 1000 by default; if getViewHeight returned 50, the size would be 850.
                parentHeightSize = availableHeight - dependency.getMeasuredHeight() + getViewHeight(dependency);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(parentHeightSize, parentHeightMode);
                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        View dependency = findDependency(parent.getDependencies(child));
        if (dependency != null) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // The top starts at the dependency's bottom plus the top margin. The bottom edge is
            // pushed down by the dependency's bottom too, so the area keeps the parent's full
            // height.
            this.bounds.set(parent.getPaddingLeft() + lp.leftMargin, dependency.getBottom() + lp.topMargin, (parent.getWidth() - parent.getPaddingRight()) - lp.rightMargin, ((parent.getHeight() + dependency.getBottom()) - parent.getPaddingBottom()) - lp.bottomMargin);
            WindowInsetsCompat parentInsets = parent.getLastWindowInsets();
            // Horizontal insets apply only when the parent fits system windows and the child
            // doesn't handle them itself.
            if (parentInsets != null && ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
                this.bounds.left += parentInsets.getSystemWindowInsetLeft();
                this.bounds.right -= parentInsets.getSystemWindowInsetRight();
            }
            Rect out = this.tempRect1;
            GravityCompat.apply(resolveGravity(lp.gravity), child.getMeasuredWidth(), child.getMeasuredHeight(), this.bounds, out, layoutDirection);
            int offset = calculateOffset(dependency);
            // Both edges move up by the same offset, so the measured height is kept. For example,
            // maxOffset 100 with ratio 0.4 lifts the child 40 px.
            child.layout(out.left, out.top - offset, out.right, out.bottom - offset);
            this.overlapOffset = out.top - dependency.getBottom();
            return;
        }
        // Without a dependency the base class places the child and no overlap is reported.
        super.layoutChild(parent, child, layoutDirection);
        this.overlapOffset = 0;
    }

    // Falls back to top|start when no gravity is set.
    private static int resolveGravity(int gravity) {
        return gravity == 0 ? 8388659 : gravity;
    }

    protected final int calculateOffset(View dependency) {
        // Example: maxOffset 100 with ratio 1.5 gives 150, clamped to 100; a negative ratio clamps
        // to 0.
        return this.maxOffset != 0 ? android.support.v4.math.MathUtils.clamp((int) (((float) this.maxOffset) * getRatio(dependency)), 0, this.maxOffset) : 0;
    }

    protected final int getOverlapOffset() {
        return this.overlapOffset;
    }

    public final void setMaxOffset(int offset) {
        this.maxOffset = offset;
    }

    public final int getMaxOffset() {
        return this.maxOffset;
    }
}
