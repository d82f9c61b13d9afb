package app.share;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * One page of a multi-page screen. Its host activity shows it in place of the page before it
 * (BaseActivity3.switchPage), drives onCreate, onResume, onPause and onDestroy, and hands it key
 * presses through onKeyDown.
 */
public abstract class BasePage extends FrameLayout {

    protected final Context context;
    protected final BaseActivity3 activity;
    protected final PageConfig config;
    /** The page this one was switched from; null for the first page. */
    protected final PageAction srcAction;
    protected final Bundle arguments;
    private boolean resumed;

    public BasePage(BaseActivity3 activity, PageConfig config, PageAction srcAction, Bundle bundle) {
        super(activity);
        this.context = activity;
        this.activity = activity;
        this.config = config;
        this.srcAction = srcAction;
        this.arguments = bundle;
        inflate(activity, getPageLayout(), this);
    }

    protected abstract int getPageLayout();

    public abstract void onCreate();

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public abstract void onDestroy();

    public abstract String getTitle();

    boolean isResumed() {
        return resumed;
    }

    /**
     * Back returns to the page this one came from. Other keys, and back on the first page, are
     * left to the activity (false).
     */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && srcAction != null && activity != null) {
            activity.switchPage(srcAction, null);
            return true;
        }
        return false;
    }
}
