/*
 * Hosts each subclass screen inside a fixed title-bar layout: onCreate installs that layout and
 * configures the bar with a back button. Both setContentView overloads then place the subclass's
 * view into the content frame and hide the loading view. Back taps and right-menu taps are routed
 * to the two abstract methods.
 */
package app.share;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

/**
 * Activity with a title bar; content views are added into the content frame
 * below it.
 */
public abstract class BaseTitleActivity extends BaseActivity2 {
    private FrameLayout contentView;
    private BaseTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly, because this class's override adds into
        // contentView, which stays null until the lines below run; subclasses must therefore call
        // setContentView only after super.onCreate.
        super.setContentView(R.layout.common_activity_base_title);
        titleBar = (BaseTitleBar) findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
            .backClickListener(backClickListener)
            .showBack(true)
            .build();
        titleBar.setConfig(config);
        titleBar.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        contentView = (FrameLayout) findViewById(R.id.content_view);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
            .LayoutParams.MATCH_PARENT);
        // Index 0 puts the content beneath the frame's other children before the loading view is
        // hidden.
        contentView.addView(view, 0, layoutParams);
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's own layout params; the overload
        // above gives it MATCH_PARENT in both directions.
        setContentView(View.inflate(this, layoutResID, null));
    }

    protected void setTitleRes(int res) {
        // Both title setters do nothing if called before onCreate has found the title bar.
        if (titleBar != null) {
            titleBar.setTitle(getString(res));
        }
    }

    protected void setTitleText(String title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    protected void setRightMenuRes(int res) {
        setRightMenuText(getString(res));
    }

    /**
     * Clicks on the menu item go to getBarColorForSdk.
     */
    protected void setRightMenuText(String title) {
        if (titleBar != null) {
            BaseTitleBar.TitleBarItem menuItem = new BaseTitleBar.TextItem(this, title);
            menuItem.setClickListener(menuClickListener);
            titleBar.setRightMenu(menuItem);
        }
    }

    /**
     * Back taps on the title bar go to the subclass's getBarColorDefault.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getBarColorDefault();
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getBarColorForSdk();
        }
    };

    public abstract void getBarColorDefault();

    public abstract void getBarColorForSdk();
}
