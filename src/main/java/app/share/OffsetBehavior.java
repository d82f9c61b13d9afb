/*
 * Coordinator layout behavior that lays a child out and then applies offsets through a helper
 * bound to that view. The helper is created on the first layout pass, so offsets requested earlier
 * are held in pending fields and then applied and cleared right after the next layout. Subclasses
 * can change how the child is laid out by overriding layoutChild.
 */
package app.share;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class OffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private OffsetHelper offsetHelper;
    // Offsets requested before the first layout, applied once the helper exists.
    private int pendingOffset;
    private int pendingTopOffset;

    public OffsetBehavior() {
        this.pendingOffset = 0;
        this.pendingTopOffset = 0;
    }

    public OffsetBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.pendingOffset = 0;
        this.pendingTopOffset = 0;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, V v, int i) {
        layoutChild(coordinatorLayout, v, i);
        if (this.offsetHelper == null) {
            this.offsetHelper = new OffsetHelper(v);
        }
        this.offsetHelper.applyLayout();
        int offset = this.pendingOffset;
        if (offset != 0) {
            this.offsetHelper.setOffset(offset);
            this.pendingOffset = 0;
        }
        int topOffset = this.pendingTopOffset;
        if (topOffset != 0) {
            this.offsetHelper.setTopOffset(topOffset);
            this.pendingTopOffset = 0;
        }
        return true;
    }

    protected void layoutChild(CoordinatorLayout coordinatorLayout, V v, int i) {
        coordinatorLayout.onLayoutChild(v, i);
    }

    /**
     * Before the first layout the value is only stored and false is returned; afterwards the
     * helper's own result is passed back.
     */
    public boolean applyOffset(int i) {
        OffsetHelper offsetHelper = this.offsetHelper;
        if (offsetHelper != null) {
            return offsetHelper.setOffset(i);
        }
        this.pendingOffset = i;
        return false;
    }

    /**
     * Reports 0 until the helper exists, even if an offset is pending.
     */
    public int getOffset() {
        OffsetHelper offsetHelper = this.offsetHelper;
        if (offsetHelper != null) {
            return offsetHelper.getOffset();
        }
        return 0;
    }
}
