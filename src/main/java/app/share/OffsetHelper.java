package app.share;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Keeps a view moved by an offset from where its layout put it: applyLayout notes the laid-out
 * position and puts the offsets back on; setOffset moves it vertically, setTopOffset
 * horizontally.
 */
public class OffsetHelper {

    private final View view;
    private int layoutTop;
    private int layoutLeft;
    private int offset;
    private int topOffset;

    public OffsetHelper(View view) {
        this.view = view;
    }

    public void applyLayout() {
        layoutTop = view.getTop();
        layoutLeft = view.getLeft();
        update();
    }

    private void update() {
        ViewCompat.offsetTopAndBottom(view, offset - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, topOffset - (view.getLeft() - layoutLeft));
    }

    /** Returns whether the offset changed. */
    public boolean setOffset(int value) {
        if (offset == value) {
            return false;
        }
        offset = value;
        update();
        return true;
    }

    public boolean setTopOffset(int value) {
        if (topOffset == value) {
            return false;
        }
        topOffset = value;
        update();
        return true;
    }

    public int getOffset() {
        return offset;
    }
}
