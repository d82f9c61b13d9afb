package app.share;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Status bar look of a screen whose title bar changes as it scrolls (profiles): light (dark
 * icons on the light colour) or dark (light icons on the dark colour). While disabled, style
 * changes are ignored.
 */
public class TitleBarStyle {
    private final Activity activity;
    private final int lightColorRes;
    private final int darkColorRes;
    private boolean enabled = true;

    public TitleBarStyle(Activity activity, int lightColorRes, int darkColorRes) {
        this.activity = activity;
        this.lightColorRes = lightColorRes;
        this.darkColorRes = darkColorRes;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLightStyle(boolean light) {
        if (!enabled || activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(activity.getResources().getColor(light ? lightColorRes : darkColorRes));
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
