package app.share;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Root of the app's activities: a support activity, so screens reach their fragments through
 * getSupportFragmentManager() and can show support dialog fragments.
 */
public class BaseActivity3 extends AppCompatActivity {

    /** The pages switchPage shows; set by an activity that hosts pages (BasePage). */
    protected PageConfig pageConfig;
    private BasePage currentPage;
    private PageAction currentAction;
    private boolean resumed;

    /**
     * Shows the page of pageConfig for action in place of the current one, which is paused and
     * destroyed. The new page is created, and resumed when the activity is.
     */
    public void switchPage(PageAction action, Bundle bundle) {
        BasePage page = pageConfig == null ? null : pageConfig.createPage(this, action, currentAction, bundle);
        if (page == null) {
            Logger.warn("UI.BaseActivity", "no page for " + action);
            return;
        }
        BasePage old = currentPage;
        ViewGroup parent = old == null ? null : (ViewGroup) old.getParent();
        if (old != null) {
            if (old.isResumed()) {
                old.onPause();
            }
            old.onDestroy();
        }
        currentPage = page;
        currentAction = action;
        if (parent != null) {
            int index = parent.indexOfChild(old);
            ViewGroup.LayoutParams lp = old.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(page, index, lp);
        } else {
            setContentView(page);
        }
        page.onCreate();
        if (resumed) {
            page.onResume();
        }
    }

    /**
     * Sets the title, and on a screen with the common title bar also its text and text size (a
     * dimension resource).
     */
    public void setTitle(String title, int textSizeRes) {
        setTitle(title);
        View view = findViewById(R.id.title_text);
        if (view instanceof TextView) {
            TextView titleView = (TextView) view;
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (currentPage != null && !currentPage.isResumed()) {
            currentPage.onResume();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (currentPage != null && currentPage.isResumed()) {
            currentPage.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (currentPage != null) {
            currentPage.onDestroy();
            currentPage = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentPage != null && currentPage.onKeyDown(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
