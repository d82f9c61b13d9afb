/*
 * Decides whether a view is visible enough. The root view must have a parent, and the child must
 * be VISIBLE, at or above the minimum alpha, and show at least minPercent of its area on screen.
 */
package app.share;

import android.graphics.Rect;
import android.view.View;

public class ViewVisibility {

    public static boolean isViewVisible(View parentView, View childView, int minPercent, float minAlpha){

        if(parentView == null || childView == null) {
            return false;
        }

        if(childView.getVisibility() != View.VISIBLE || parentView.getParent() == null) {
            return false;
        }

        if(childView.getAlpha() < minAlpha) {
            return false;
        }

        Rect visibleRect = new Rect();
        if(!childView.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        long visibleViewArea = visibleRect.height() * visibleRect.width();
        long childArea = childView.getHeight() * childView.getWidth();

        if(visibleViewArea == 0 || childArea == 0) {
            return false;
        }

        // Compared by cross-multiplying rather than dividing. A 200 by 100 child showing 200 by 50
        // passes at 50 percent, since 10000 times 100 equals 20000 times 50.
        boolean isVisible = (visibleViewArea * 100) >= (childArea * minPercent);
        return isVisible;
    }
}
