/*
 * A focusable, wrap-content popup whose content is the first constructor view. It is shown
 * relative to the second view, either dropped below it or placed at raw window offsets. The first
 * view's context also resolves the background drawables.
 */
package app.share;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.blizchat.R;

public class AnchoredPopupWindow extends PopupWindow
{
    private View anchorView;
    private View targetView;

    public AnchoredPopupWindow(View anchorView, View targetView)
    {
        super(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.anchorView = anchorView;
        this.targetView = targetView;
        initPopup();
    }

    public void showBelow(int offsetX, int offsetY)
    {
        showAsDropDown(targetView, offsetX, offsetY);
    }

    public void showAt(int offsetX, int offsetY)
    {
        // With NO_GRAVITY the offsets are measured from the top-left of the target view's window.
        showAtLocation(targetView, Gravity.NO_GRAVITY, offsetX, offsetY);
    }

    public void setBackgroundRes(int resId)
    {
        setBackgroundDrawable(anchorView.getContext().getResources().getDrawable(resId));
    }

    private void initPopup()
    {
        setAnimationStyle(R.style.AnimationPreviewAnchorTR);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // This default background replaces any set earlier; setBackgroundRes can swap it after
        // construction.
        setBackgroundDrawable(anchorView.getContext().getResources().getDrawable(R.drawable.userprof_popup_bg));
    }
}
