/*
 * Keeps a stack of BasePopup views over an activity. Each popup is placed either in the activity's
 * FrameLayout container or as a separate window through the WindowManager. init must run before
 * any system-window popup is added, and setContainer before any other popup. Each added popup gets
 * a dismiss listener that routes back to removePopup, and the back key closes only the top popup.
 */
package app.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import java.util.Stack;

public class PopupManager {
    private WindowManager windowManager;
    protected LayoutParams layoutParams;
    private FrameLayout container = null;
    /**
     * Bottom-to-top display order; the last element is the popup that receives key events.
     */
    private Stack<BasePopup> popupStack = new Stack<>();


    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    public FrameLayout getContainer() {
        return container;
    }


    /**
     * Builds the one set of window parameters shared by every system-window popup: full size,
     * anchored at the top, not focusable.
     */
    @TargetApi(19)
    public void init(BaseActivity3 context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();

        layoutParams.type = LayoutParams.TYPE_APPLICATION;
        layoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        if (StatusBarUtils.isTranslucentSupported()) {
            layoutParams.flags |= LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        layoutParams.gravity = Gravity.TOP;
        WindowParamsUtils.adjust(layoutParams);
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = LayoutParams.FILL_PARENT;
        layoutParams.height = LayoutParams.FILL_PARENT;
        layoutParams.format = PixelFormat.RGBA_8888;
    }

    public void addPopup(final BasePopup popup) {
        popupStack.push(popup);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (popup.isSystemWindow()) {
            windowManager.addView(popup, this.layoutParams);
        } else {
            container.addView(popup, layoutParams);
        }
        popup.setListener(new BasePopup.DismissListener() {
            @Override
            public void onDismiss() {
                removePopup(popup);
            }
        });
    }

    public void dismissById(String popupId) {
        BasePopup popup = findPopup(popupId);
        if (popup == null)
            return;
        removePopup(popup);
    }

    public void removePopup(View popup) {
        // A popup that is not in the stack leaves it unchanged, but its view is still detached.
        popupStack.remove(popup);
        detachView(popup);
    }

    public void clearAll() {
        for (BasePopup popup : popupStack) {
            detachView(popup);
        }
        popupStack.clear();
    }

    private void detachView(View popup) {
        if (((BasePopup) popup).isSystemWindow()) {
            try {
                // Failures from removeView, such as a view that is not attached, are ignored.
                windowManager.removeView(popup);
            } catch (Exception e) {
            }
        } else {
            container.removeView(popup);
        }
    }

    public boolean hasPopup(String popupId) {
        return findPopup(popupId) != null;
    }

    public BasePopup findPopup(String popupId) {
        // Searches from the bottom of the stack, so with duplicate ids the earliest added popup is
        // returned.
        for (BasePopup popup : popupStack) {
            if (popup.getPopupId().equals(popupId)) {
                return popup;
            }
        }
        return null;
    }

    public boolean handleKeyEvent(int keyCode) {
        if (popupStack.size() == 0)
            return false;
        BasePopup popup = popupStack.lastElement();
        // Every key goes to the top popup first. Only KEYCODE_BACK can then close it; a
        // non-dismissable popup stays open and the method returns false.
        popup.onKeyEvent(keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!popup.isDismissable()) {
                return false;
            }

            BasePopup topPopup = popupStack.pop();
            // The popup is already popped, so the stack removal inside removePopup does nothing;
            // the call is still what detaches the view.
            removePopup(topPopup);
            return true;
        }
        return false;
    }
}
