package app.share;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours an activity's status bar. The activity's content is laid out under the status bar, so
 * when a top view is given (the title bar), it gets the status bar's height as extra top padding,
 * once, and its content stays below the bar.
 */
public class SystemBarHelper {

    private final Activity activity;
    private final View topView;
    private boolean topPadded;

    public SystemBarHelper(Activity activity) {
        this(activity, 0);
    }

    public SystemBarHelper(Activity activity, int topViewId) {
        this.activity = activity;
        this.topView = topViewId > 0 ? activity.findViewById(topViewId) : null;
    }

    private void padTopView() {
        if (topView == null || topPadded) {
            return;
        }
        topPadded = true;
        topView.setPadding(topView.getPaddingLeft(),
                topView.getPaddingTop() + StringUtils.getStatusBarHeight(activity),
                topView.getPaddingRight(), topView.getPaddingBottom());
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        padTopView();
    }

    /** Off leaves the status bar transparent over the content. */
    public void setStatusBarEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!enabled) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
